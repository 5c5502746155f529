/*
 * Base for activities that show a RecyclerView list with a fallback empty view. Subclasses fill
 * the adapter, recyclerView and emptyView fields, then call updateVisibility to switch between the
 * list and the empty view by item count. It also provides an adapter base that holds a Context, a
 * divider decoration taken from the theme, and a view holder base that makes each row its own
 * click and context-menu listener.
 */
package com.ixlevik.connectbot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public abstract class RecyclerListActivity extends android.support.v7.app.AppCompatActivity {
	protected ContextRecyclerAdapter adapter;
	protected RecyclerView recyclerView;
	protected View emptyView;

	/**
	 * Needs adapter, recyclerView and emptyView all set first. With zero items the list is GONE
	 * and the empty view VISIBLE; otherwise it is the reverse.
	 */
	protected void updateVisibility() {
		boolean empty = adapter.getItemCount() == 0;

		recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	protected abstract static class ContextRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
		protected final Context context;
		private final LayoutInflater inflater;

		public ContextRecyclerAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
	}

	protected class DividerItemDecoration extends RecyclerView.ItemDecoration {
		private final int[] dividerAttrs = new int[]{android.R.attr.listDivider};
		/**
		 * Extra top space in pixels, given only to the row at adapter position 0.
		 */
		private final int firstItemTopOffset = 8;

		private Drawable divider;

		public DividerItemDecoration(Context context) {
			// Reads the current theme's android:listDivider drawable, then recycles the TypedArray
			// right after this single lookup.
			TypedArray array = context.obtainStyledAttributes(dividerAttrs);
			divider = array.getDrawable(0);
			array.recycle();
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// A view being removed can report NO_POSITION (-1), so it gets only the plain bottom
			// offset.
			boolean isFirstRow = parent.getChildAdapterPosition(view) == 0;

			if (isFirstRow) {
				// Every row reserves the divider's height below it, and onDraw draws into that space.
				outRect.set(0, firstItemTopOffset, 0, divider.getIntrinsicHeight());
			} else {
				outRect.set(0, 0, 0, divider.getIntrinsicHeight());
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			// Each divider spans the parent's width inside its horizontal padding, from the
			// child's bottom plus its bottom margin. For example, a bottom of 120, a margin of 4
			// and a 2px divider give a divider from 124 to 126.
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + divider.getIntrinsicHeight();

				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	protected abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
		public BaseViewHolder(View itemView) {
			super(itemView);

			itemView.setOnClickListener(this);
			itemView.setOnCreateContextMenuListener(this);
		}
	}
}
