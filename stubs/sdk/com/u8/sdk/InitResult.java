// Stands in for the U8 SDK's InitResult: the code only names the type, in IU8SDKListener.
package com.u8.sdk;

public class InitResult {
}
