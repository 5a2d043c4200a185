// Stands in for Amazon in-app purchasing's UserDataResponse: the code never asks for user data,
// so this is only the type its listener names.
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
