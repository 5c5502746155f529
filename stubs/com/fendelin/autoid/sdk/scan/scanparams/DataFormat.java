// Stand-in for the Fendelin scanner SDK's DataFormat settings (the device SDK is not served here): no
// caller reads or writes any of its settings, so it holds none.
package com.fendelin.autoid.sdk.scan.scanparams;

public class DataFormat {
}
