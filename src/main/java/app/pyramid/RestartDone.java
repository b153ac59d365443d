package app.pyramid;

import app.anim.AnimationSequence;

/**
 * Final stage of a restart: refreshes both slots and the board, saves, then updates the game state
 * and menu.
 */
class RestartDone implements AnimationSequence.Callback
{
	final RestartListener listener;
	
	RestartDone(RestartListener listener) 
	{
		this.listener = listener;
	}
	@Override 
	public void onFinished(AnimationSequence sq) 
	{
		
		listener.view.board.onIndexChanged(listener.layout.firstIndex);
		listener.view.board.onIndexChanged(listener.layout.secondIndex);
		listener.view.board.updateActive(listener.view.getControlType() == 1);
		listener.view.board.refreshContent();
		// Saved only after refreshContent, so the stored board matches what is on screen.
		listener.view.saveBoardState();
		listener.view.refreshGameState();
		listener.view.gameMenu.refresh();
        
	}
	@Override
	public void onCancelled(AnimationSequence sq) {}
}
