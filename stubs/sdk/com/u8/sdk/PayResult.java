// Stands in for the U8 SDK's PayResult: the code only names the type, in IU8SDKListener; pay
// results reach the listener as onResult codes.
package com.u8.sdk;

public class PayResult {
}
