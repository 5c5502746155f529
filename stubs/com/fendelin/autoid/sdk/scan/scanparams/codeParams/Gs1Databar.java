// Stand-in for the Fendelin scanner SDK's Gs1Databar code parameters (the device SDK is not served here):
// no caller reads or writes any of its settings, so it holds none.
package com.fendelin.autoid.sdk.scan.scanparams.codeParams;

public class Gs1Databar {
}
