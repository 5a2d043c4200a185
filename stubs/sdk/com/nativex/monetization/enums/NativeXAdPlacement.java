// Stands in for the NativeX SDK's NativeXAdPlacement: the placements the game asks for.
package com.nativex.monetization.enums;

public enum NativeXAdPlacement
{
    Store_Open, Game_Launch
}
