package com.nearme.gamecenter.open.core.smallboy;

/**
 * Callbacks from the floating views. Of these, only onClick and onClose are fired by the views in
 * this package.
 */
public interface IBoyAction {
	public void onClick();
	public void onClose();
	public void onMove();
	public void onMoveEnd();
	
}
