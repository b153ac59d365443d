/*
 * Ends the restart chain: redraws both piles, freezes the board for control type 1, renders,
 * saves, and refreshes the game state and the menu.
 */
package app.pyramid;

import app.anim.AnimationSequence;

class RestartDone implements AnimationSequence.Callback
{
	final RestartListener listener;
	
	RestartDone(RestartListener listener) 
	{
		this.listener = listener;
	}
	@Override 
	public void onComplete(AnimationSequence sq) 
	{
		
		listener.view.board.invalidatePile(listener.layout.firstIndex);
		listener.view.board.invalidatePile(listener.layout.secondIndex);
		listener.view.board.setFrozen(listener.view.getControlType() == 1);
		listener.view.board.requestRender();
		listener.view.saveBoardState();
		listener.view.refreshGameState();
		listener.view.gameMenu.refresh();
        
	}
	@Override
	public void onAbort(AnimationSequence sq) {}
}
