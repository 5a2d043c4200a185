// Stands in for the Facebook SDK 3 AccessTokenSource: where a token came from (the code passes none).
package com.facebook;

public enum AccessTokenSource
{
}
