/*
 * Runs a one-player game of ultimate tic-tac-toe against the computer on a 9x9 grid made of nine
 * 3x3 boards. A tap on the human's turn is mapped to a cell and checked against the forced board.
 * The move is then written into state and passed to stepFunc, which updates Vict and decides
 * whether the next move is forced, free, or the game is over. An AsyncTask picks the computer's
 * reply from random playouts (simulate_play or simulate_play_specific, both built on monteCarlo),
 * and onPostExecute applies it through drawopponent on the UI thread. A 30 second CountDownTimer
 * counts down the human's turn, and onDraw renders everything from the shared fields.
 */
package i2i.projection.uttt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class AiGameView extends View 
{
    /**
     * Side in pixels of the square board: the view width less a 10 pixel margin on each side. It
     * is set in onDraw and also used by onTouchEvent to map taps to cells.
     */
    int width;
    /**
     * Loop counters kept as fields and reused by onDraw's loops; the search methods declare their
     * own locals.
     */
    int i,j,k,l;
    private Paint paint;
    private Paint inpaint;
    private Paint hipaint;
    private Paint textpaint;
    /**
     * flag is 1 while the next move must go in board (redirectx, redirecty). selboxflag is 1 when
     * the next mover may pick any undecided board.
     */
    int flag, selboxflag ;
    /**
     * Set to 1 once stepFunc reports the big board won or drawn; it blocks further taps and
     * switches the status text.
     */
    int gamewonflag;
    /**
     * Whose move it is: 1 for the human, 2 for the computer. It is the human's turn when its
     * parity matches player_no.
     */
    int current_player_no=1;
    /**
     * Row and column of the big board the next move is sent to, taken from the small-cell
     * coordinates of the last move.
     */
    int redirectx, redirecty;
    int tickflag=0;
    String opponent;
    CountDownTimer cnt;
    /**
     * Whole seconds left on the turn timer as displayed; -1 hides the countdown until the next
     * tick.
     */
    int time ;

    /**
     * Reused for every bitmap drawn in onDraw.
     */
    private final Rect mSrcRect = new Rect();
    private final Rect mDstRect = new Rect();

    private Bitmap mBmpPlayer1;
    private Bitmap mBmpPlayer2;
    /**
     * Indexed [bigRow][bigCol][smallRow][smallCol]; 0 is empty, 1 the human's cross and 2 the
     * computer's circle.
     */
    private int[][][][] state = new int[3][3][3][3];
    int player_no;
    AlertDialog.Builder oppalert;
    /**
     * Base playout count: each candidate cell gets monte_count*2 = 200 playouts on a forced board
     * and monte_count*0.75 = 75 under free choice.
     */
    int monte_count = 100;
    /**
     * Per big board: 0 undecided, 1 or 2 the winner, -2 drawn.
     */
    int[][] Vict = new int[3][3];
    /**
     * Scratch copy of one small board, filled by getArray and read by stepFunc.
     */
    int[][] ret = new int[3][3];
    
   
    
    public AiGameView(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        oppalert = new AlertDialog.Builder(context);
        oppalert.setTitle("Timeout");
        oppalert.setMessage("Opponent is fapping! You win!");

        oppalert.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int whichButton){
                  ((ActionBarActivity) context).finish();
              }
        });
        mBmpPlayer1 = getResBitmap(R.drawable.lib_cross);
        mBmpPlayer2 = getResBitmap(R.drawable.lib_circle);
        
        paint = new Paint();
        paint.setColor(Color.rgb(0, 255, 255)); 
        paint.setStyle(Paint.Style.STROKE);  
        paint.setStrokeWidth(3);
        
        inpaint = new Paint();
        inpaint.setStyle(Paint.Style.STROKE);
        inpaint.setStrokeWidth(1);
        inpaint.setColor(Color.rgb(255, 255, 255));
        
        hipaint = new Paint();
        hipaint.setColor(Color.rgb(255, 255, 0)); 
        hipaint.setStyle(Paint.Style.FILL);
        hipaint.setAlpha(75);

        textpaint = new Paint();
        textpaint.setTextAlign(Paint.Align.CENTER);
        textpaint.setColor(Color.rgb(255, 255, 255)); 
                
        flag = 0;
        selboxflag = 0;
        gamewonflag=0;
        player_no=1;
		// Counts 30 seconds in 1 second ticks for the human's move. It is cancelled when the human
		// plays and restarted by drawopponent after the computer replies.
		cnt = new CountDownTimer(30000, 1000) {


    			public void onTick(long millisUntilFinished) {

    				// Redraws only when the displayed whole second changes; for example, 29400 ms
    				// left gives 29.
    				if(time != (int) (millisUntilFinished/1000))
    				{

    					time = (int) (millisUntilFinished/1000);
    					tickflag = 1;
    					invalidate();
    				}

    			}

    			public void onFinish() {

    				// On expiry the human is told they were disconnected, and pressing Ok finishes
    				// the hosting activity.
    				AlertDialog.Builder alert = new AlertDialog.Builder(context);

    				alert.setTitle("Timeout");
    				alert.setMessage("You have been disconnected");

    				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
    					public void onClick(DialogInterface dialog, int whichButton){
    						((ActionBarActivity) context).finish();
    					}
    				});

    				alert.show();
    			}
    	};
    			// player_no is 1, so the human moves first and the timer starts at once.
    			if(player_no%2 == 1)
    			{
    				cnt.start();
    			}
        

    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    	            // Example: a 920 pixel wide view gives width 900, so each big board is 300 px
    	            // and each cell 100 px, all offset by 10.
    	            width = getWidth()-20;
                    // Draws each big board's outline with paint and its two inner lines each way
                    // with inpaint, spaced width/9 apart.
                    for(i=10; i<width; i+=width/3)
                    {
                        for(j=10; j <width; j+=width/3)
                        {
                            canvas.drawRect(i,j,i+width/3,j+width/3, paint);
                            canvas.drawLine(i+width/9, j, i+width/9, j+width/3, inpaint);
                            canvas.drawLine(i+(2*width)/9, j, i+(2*width)/9, j+width/3, inpaint);
                            canvas.drawLine(i, j+width/9, i+width/3, j+width/9, inpaint);
                            canvas.drawLine(i, j+(2*width)/9, i+width/3, j+(2*width)/9, inpaint);
                        }
                    }

                    // Status text is drawn at y = (width/9)*10, just below the board; for width
                    // 900 that is 1000.
                    textpaint.setTextSize(width/12);

					if(gamewonflag ==1)
					{
						// The timer is cancelled on every redraw once the game is over, including
						// after drawopponent has restarted it.
						cnt.cancel();
						// A -2 from checkWon(Vict) means a draw. Otherwise the last mover wins;
						// that mover is still held in current_player_no because a game-ending move
						// does not pass the turn.
						if(checkWon(Vict) == -2)
							canvas.drawText("It's a draw" , width/2+10 , (width/9)*10, textpaint);
						else if(current_player_no%2 == player_no%2)
							canvas.drawText("You have won" , width/2+10 , (width/9)*10, textpaint);
						else
							canvas.drawText("You lost" , width/2+10 , (width/9)*10, textpaint);
					}
					else if(current_player_no%2 == player_no%2)
					{
						canvas.drawText("Your turn" , width/2+10 , (width/9)*10, textpaint);
					}
					else
					{
						canvas.drawText("Comp is thinking,wait" , width/2+10 , (width/9)*10, textpaint);
					}

              
    	

               
                    // Each piece goes at screen column j*3+l and row i*3+k, in cells of width/9.
                    // For example, state[1][2][0][1] lands at column 7, row 3, which is x 710, y
                    // 310 for width 900.
                    for(i=0; i<3; i++)
                    {
                        for(j=0;j <3; j++)
                        {
                            for(k=0; k<3; k++)
                            {
                                for(l=0;l <3; l++)
                                {
                                    if(state[i][j][k][l]==1)
                                    {
                                        mSrcRect.set(0, 0, mBmpPlayer1.getWidth()-1, mBmpPlayer1.getHeight()-1);
                                        mDstRect.set((j*3+l)*(width/9)+10,(i*3+k)*(width/9)+10, 
                                                (j*3+l+1)*(width/9)+10, (i*3+k+1)*(width/9)+10);
                                        canvas.drawBitmap(mBmpPlayer1, mSrcRect, mDstRect, paint);
                                    }   
                                    else if(state[i][j][k][l]==2)
                                    {
                                        mSrcRect.set(0, 0, mBmpPlayer2.getWidth()-1, mBmpPlayer2.getHeight()-1);
                                        mDstRect.set((j*3+l)*(width/9)+10,(i*3+k)*(width/9)+10, 
                                                (j*3+l+1)*(width/9)+10, (i*3+k+1)*(width/9)+10);
                                        canvas.drawBitmap(mBmpPlayer2, mSrcRect, mDstRect, paint);
                                    }                                   
                                }
                            }
                        }
                    }
                    // A won big board is covered by one large piece of its winner; drawn boards
                    // (-2) get no overlay.
                    for(i=0; i<3; i++)
                    {
                        for(j=0;j <3; j++)
                        {
                            if(Vict[i][j]==1)
                            {
                                mSrcRect.set(0, 0, mBmpPlayer1.getWidth()-1, mBmpPlayer1.getHeight()-1);
                                mDstRect.set(j*(width/3)+10,i*(width/3)+10, 
                                        (j+1)*(width/3)+10,(i+1)*(width/3)+10);
                                canvas.drawBitmap(mBmpPlayer1, mSrcRect, mDstRect, paint);
                            }
                            else if(Vict[i][j]==2)
                            {
                                mSrcRect.set(0, 0, mBmpPlayer2.getWidth()-1, mBmpPlayer2.getHeight()-1);
                                mDstRect.set(j*(width/3)+10,i*(width/3)+10, 
                                        (j+1)*(width/3)+10,(i+1)*(width/3)+10);
                                canvas.drawBitmap(mBmpPlayer2, mSrcRect, mDstRect, paint);
                            }
                        }
                    }
                    // While play continues, either every undecided board is highlighted under free
                    // choice or only the forced board is.
                    if(gamewonflag == 0)
                    {
                         if(selboxflag==1)
                        {
                                for( i = 0 ; i <3 ; ++i)
                                {
                                    for( j = 0; j <3; ++j)
                                    {
                                        if(Vict[i][j] == 0)
                                            canvas.drawRect(10+j*width/3,10+i*width/3,10+j*width/3 + width/3 , 10+i*width/3 +width/3, hipaint);
                                    }
                                }
                                textpaint.setTextSize(width/15);
        					 // The free-choice hint is shown only on the human's turn.
        					 if(current_player_no%2 == player_no%2)
        					 {
                                canvas.drawText("You can play in any of" , width/2+10 , (width/9)*11, textpaint);
                                canvas.drawText("the highlighted grids" , width/2+10 , (width/9)*12, textpaint);
        					 }
                        }
                        else if(flag == 1)
                        {
                            canvas.drawRect(10+redirecty*width/3, 10+redirectx*width/3, 10+redirecty*width/3 + width/3, 10+redirectx*width/3+ width/3, hipaint);
                        }
                   }  
                    
                    
                    // time stays -1 from the human's move until the next tick, so the countdown is
                    // hidden during the computer's turn.
                    if(time != -1)
                    {
                    	if(current_player_no%2 == player_no%2)
                    	{
                    		textpaint.setTextSize(width/15);
                    		canvas.drawText("time left : " + Integer.toString(time) , width/2+10 , (width/9)*13 , textpaint);
                    	}
                    }

    }
    
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Only ACTION_UP places a piece. ACTION_DOWN returns true so the view keeps receiving the
        // gesture, and other actions return false.
        int action = event.getAction();
        
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            {
            	break;
            }
            case MotionEvent.ACTION_UP:
            {

            	// Taps during the computer's turn are refused; current_player_no is 2 from the
            	// human's move until drawopponent passes the turn back.
            	if(current_player_no%2 != player_no%2)
                {
                    return false;
                }
            		int x = (int) event.getX();
            		int y = (int) event.getY();

            		// ybox is the screen column and xbox the screen row, matching state's
            		// row-first indexing. The board starts after the 10 pixel margin.
            		int ybox = (int)((x-10)/((float)width/9));
            		// Example: with width 900, a tap at x 415, y 125 gives ybox 4 and xbox 1,
            		// which is big board (0,1), cell (1,1).
            		int xbox = (int)((y-10)/((float)width/9));

            		if(gamewonflag==1)
            			return false;

					// Taps outside the 9x9 area are ignored.
					if(xbox<=8 && ybox<=8 && xbox>=0 && ybox>=0)
					{
					}
					else
						return false;

					// The tap is refused if its big board is already decided or, while a board is
					// forced, if it lies in any other board.
					if(Vict[xbox/3][ybox/3] != 0 || (flag==1 && !(xbox/3 == redirectx && ybox/3 == redirecty)))
						return false;

					if(state[xbox/3][ybox/3][xbox%3][ybox%3] != 0)
		            	return false;
					
		    		// The human has made a legal move, so the turn timer stops.
		    		cnt.cancel();

					// flag is set here and cleared again in case 1 when the next mover gets free
					// choice.
					flag = 1;

					state[xbox/3][ybox/3][xbox%3][ybox%3] = player_no;

					// The cell's position inside its small board names the board the opponent is
					// sent to.
					switch(stepFunc(xbox%3,ybox%3))
					{
					case 0:
						// Example: playing cell (1,1) of board (0,1) sends the computer to big
						// board (1,1).
						redirectx = xbox%3;
						redirecty = ybox%3;
						selboxflag = 0;
						if(current_player_no == 1)
							current_player_no = 2;
						else if (current_player_no == 2)
							current_player_no = 1;
						break;
					case 1:
						// The target board is already decided, so the computer may play in any
						// undecided board.
						selboxflag = 1;
						flag = 0;
						if(current_player_no == 1)
							current_player_no = 2;
						else if (current_player_no == 2)
							current_player_no = 1;
						break;
					// The turn is not passed on a win or a draw, so current_player_no stays odd and both the
					// background search and the computer's move are skipped.
					case 2:
						gamewonflag = 1;
			    		cnt.cancel();
						invalidate();
						break;

					}					
					invalidate();
            		time = -1;
            		
            		// The search runs off the UI thread and reads the shared state and Vict; taps
            		// are refused meanwhile because current_player_no is 2.
            		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(){
            		    int aimove,bigRow, bigCol,smallRow, smallCol;
            			@Override
            			protected Void doInBackground(Void... args1) {
            			      
            			       // Searches only when the turn has passed to the computer, so a
            			       // game-ending move triggers no search.
            			       if(current_player_no%2 == 0)
            					{
            						if(selboxflag==1){
            							 // The move comes back as the decimal digits bigRow,
            							 // bigCol, smallRow, smallCol. Leading zeros are lost in
            							 // parsing, but the divisions still recover them: 0,1,2,3
            							 // returns as 123 and decodes to 0,1,2,3.
            							 aimove = simulate_play(state,Vict);
            							Log.e("AiGameView", aimove + "any");
            							 bigRow = aimove/1000;
            				             bigCol = (aimove/100)%10;
            				             smallRow = (aimove%100)/10; 
            				             smallCol = aimove%10; 
            						}
            						else{
            							 // On a forced board only the cell is returned, as
            							 // row*10+col; for example, 21 means row 2, column 1.
            							 aimove = simulate_play_specific(state,Vict,redirectx,redirecty);
            							Log.e("AiGameView", aimove + "specific");
            							 bigRow = redirectx;
            				             bigCol = redirecty;
            				             smallRow = aimove/10; 
            				             smallCol = aimove%10; 
            						}

            					}
            			    	return null;
            			}
            			
            			@Override
            			protected void onPostExecute(Void result){
            				// onPostExecute runs on the UI thread, where the other game fields are
            				// also changed.
            				super.onPostExecute(result);
            				// the computer only moves when it is its turn (not after the player ended the game)
            				if(current_player_no%2 == 0)
            					drawopponent(bigRow,bigCol,smallRow,smallCol);
            			}
            		};
              asyncTask.execute();
                break;     
        }
             default:
                 return false;        
        }
		return true;
    }
    
    /**
     * Decodes a drawable resource without dithering. When decoding yields null in the layout
     * editor, it instead draws the drawable into a new ARGB bitmap of its intrinsic size.
     */
    private Bitmap getResBitmap(int bmpResId)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        Resources res = getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, bmpResId, opts);
        if ((bmp == null) && isInEditMode()) {
            // In edit mode, fall back to rendering the drawable into a bitmap
            Drawable d = res.getDrawable(bmpResId);
            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            d.setBounds(0, 0, w-1, h-1);
            d.draw(c);
        }
        return bmp;
    }


  /**
   * Copies small board (a,b) into the shared field ret, overwriting the previous contents on each
   * call.
   */
  void getArray(int Temp[][][][], int a, int b)
  {
      for(int i=0; i<=2; i++)
      {
          for(int j=0; j<=2; j++)
          {
              ret[i][j] = Temp[a][b][i][j];
          }
      }
  }

    
    /**
     * Returns the winner of a 3x3 grid by the first matching line. Otherwise it returns -1 while
     * any cell is empty and -2 for a full grid. It is used on small boards and on Vict, where a
     * drawn board (-2) makes no line and a Vict with every board decided is a draw.
     */
    int checkWon(int[][] Check)
    {
          if(Check[0][0]==Check[0][1] && Check[0][1]==Check[0][2] && Check[0][1]>0)
              return Check[0][1];
          else if(Check[1][0]==Check[1][1] && Check[1][1]==Check[1][2] && Check[1][1]>0)
              return Check[1][1];
          else if(Check[2][0]==Check[2][1] && Check[2][1]==Check[2][2] && Check[2][1]>0)
              return Check[2][1];
          else if(Check[0][0]==Check[1][0] && Check[1][0]==Check[2][0] && Check[1][0]>0)
              return Check[1][0];
          else if(Check[0][1]==Check[1][1] && Check[1][1]==Check[2][1] && Check[1][1]>0)
              return Check[1][1];
          else if(Check[0][2]==Check[1][2] && Check[1][2]==Check[2][2] && Check[1][2]>0)
              return Check[1][2];
          else if(Check[0][0]==Check[1][1] && Check[1][1]==Check[2][2] && Check[1][1]>0)
              return Check[1][1];
          else if(Check[0][2]==Check[1][1] && Check[1][1]==Check[2][0] && Check[1][1]>0)
              return Check[1][1];
          else 
              return checkDraw(Check);
    }
  
    /**
     * Returns -1 if any cell is 0 and -2 otherwise. On Vict, a drawn board's -2 and a won board's
     * 1 or 2 both count as filled.
     */
    int checkDraw(int[][] Check)
    {
            for(int i=0;  i<3; i++)
            {
                for(int j=0;  j<3; j++)
                {
                    if(Check[i][j] == 0)
                        return -1;
                }
            }

    return -2;
    }

    /**
     * Rescans every small board and records newly won or full ones. Returns 2 if the big board is
     * won or drawn, 1 if board (k,l), where the next player is sent, is already decided and so allows free
     * choice, and 0 otherwise.
     */
    int stepFunc(int k, int l)
    {

    	int i,j;

        for(i=0; i<3; i++)
        {
            for( j=0 ; j<3; j++)
            {
                // Every board is rescanned after each move. Only boards found won or full are
                // written, so a Vict entry never returns to 0.
                getArray(state,i,j);

                int checkwonresult = checkWon(ret);

                if(checkwonresult>0 || checkwonresult == -2)
                {
                	Vict[i][j] = checkwonresult;
                    invalidate();
                }
            }
        }
        // The big-board result is checked before the target board, so a game-ending move returns 2
        // even when the target board is also decided.
        if(checkWon(Vict)>0 || checkWon(Vict)==-2)
        	return 2;
        if(Vict[k][l] != 0)
        	return 1;
    	return 0;
    }
    
    /**
     * Applies the computer's move at board (a,b), cell (c,d) with value current_player_no (2). It
     * then follows the same three outcomes as a human move and restarts the turn timer.
     */
    public void drawopponent(int a, int b, int c, int d)
    {
    	
			flag = 1;
            state[a][b][c][d] =  current_player_no;
            switch(stepFunc(c,d))
            {
            case 0:
				redirectx = c;
				redirecty = d;
				selboxflag = 0;
				if(current_player_no == 1)
					current_player_no = 2;
				else if (current_player_no == 2)
					current_player_no = 1;
				break;
			case 1:
				selboxflag = 1;
				flag = 0;
				if(current_player_no == 1)
					current_player_no = 2;
				else if (current_player_no == 2)
					current_player_no = 1;
				break;
			case 2:
				gamewonflag = 1;
	    		cnt.cancel();
				invalidate();
				break;
            }
            // Restarts the timer for the human; if the game just ended, onDraw cancels it again.
            cnt.start();
            invalidate();    
    }


  /**
   * Deep copy of the 81-cell state, so a playout can write into it without touching the live
   * board.
   */
  public int[][][][] getPstate(int[][][][] state)
  {
    int ret[][][][] = new int[3][3][3][3];

    for(int i=0;i<3;i++)
    {
      for(int j=0;j<3;j++)
      {
        for(int l=0;l<3;l++)
        {
          for(int m=0;m<3;m++)
          {
            ret[i][j][l][m] = state[i][j][l][m];
          }
        }
      }
    }

    return ret;
  }

  /**
   * Copy of Vict for one playout, since monteCarlo writes decided boards into it.
   */
  public int[][] getPvict(int[][] vict)
  {
    int ret[][] = new int[3][3];

    for(int i=0;i<3;i++)
    {
      for(int j=0;j<3;j++)
      {
        ret[i][j] = vict[i][j];
      }
    }

    return ret;
  }

  /**
   * Scores each empty cell of forced board (Px,Py) with 200 playouts starting from the computer's
   * move there, and returns the best cell as row*10+col. Each playout adds 1 for a computer win,
   * -1 for a human win and 0 for a draw.
   */
  public int simulate_play_specific(int[][][][] Pstate, int[][] Pvict, int Px,int Py)
  {
    int count[][] = new int[3][3];
    int maxi = 0;
    int maxj = 0;

    int[][] choice = get_empty_specific(Pstate, Pvict,Px,Py);

    for(int i=0;i<3;i++)
    {
      for(int j=0;j<3;j++)
      {
        if(choice[i][j] == 1)
        {
          for(int k=0;k<monte_count*2;k++)
          {
            count[i][j] += monteCarlo(getPstate(Pstate),getPvict(Pvict),Px,Py,i,j,2);
          }
        }
        else
        {
          // Occupied cells get -201, below the lowest possible score of -200, so any playable cell
          // beats them.
          count[i][j] = -(monte_count*2+1);
        }
      }
    }


    for(int i=0;i<3;i++)
    {
      for(int j=0;j<3;j++)
      {
        // A strict > keeps the first of tied cells in row-major order, starting from (0,0).
        if(count[i][j] > count[maxi][maxj])
        {  
          maxi = i;
          maxj = j;
        }
        Log.i("count",  i +"," +j + " : " + count[i][j]);
      }
    }

    return Integer.parseInt("" + maxi + maxj);
  }
  
  /**
   * Does the same scoring across all empty cells of undecided boards under free choice. Each cell
   * gets 75 playouts (monte_count*0.75), and the move is returned packed as four decimal digits.
   */
  public int simulate_play(int[][][][] Pstate, int[][] Pvict)
  {
    int count[][][][] = new int[3][3][3][3];
    int maxi = 0;
    int maxj = 0;
    int maxl = 0;
    int maxm = 0;

    int[][][][] choice = get_empty_all(Pstate, Pvict);

    for(int i=0;i<3;i++)
    {
      for(int j=0;j<3;j++)
      {
        for(int l=0;l<3;l++)
        {
          for(int m=0;m<3;m++)
          {
            if(Pvict[i][j] == 0 &&choice[i][j][l][m] == 1)
            {
              for(int k=0;k<monte_count*0.75;k++)
              {
                count[i][j][l][m] += monteCarlo(getPstate(Pstate),getPvict(Pvict),i,j,l,m,2);
              }
            }
            else
            {
              // -(75+1) = -76 lies below the minimum score of -75, so excluded cells never win the
              // comparison.
              count[i][j][l][m] = (int) -(monte_count*0.75+1);
            }
          }
        }
      }
    }


    for(int i=0;i<3;i++)
    {
      for(int j=0;j<3;j++)
      {
        for(int l=0;l<3;l++)
        {
          for(int m=0;m<3;m++)
          {
            if(count[i][j][l][m] > count[maxi][maxj][maxl][maxm])
            {  
              maxi = i;
              maxj = j;
              maxl = l;
              maxm = m;
            }
            Log.i("count",  i +"," +j+ "," +l+ "," +m + " : " + count[i][j][l][m]);
          }
        }
      }
    }


    return  Integer.parseInt("" + maxi +  maxj +  maxl +  maxm);
  }



  /**
   * Marks with 1 each empty cell of board (Px,Py); Pvict is not read.
   */
  public int[][] get_empty_specific(int [][][][] Pstate, int [][] Pvict, int Px,int Py)
  {
    int ret[][] = new int[3][3];

    for(int i=0;i<3;i++)
    {
      for(int j=0;j<3;j++)
      {
        if(Pstate[Px][Py][i][j] == 0)
        {
          ret[i][j] = 1;
        }
      }
    }

    return ret;
  }

  /**
   * Marks the empty cells of every board whose Vict entry is 0 or -1; won and drawn boards are
   * left out.
   */
  public int[][][][] get_empty_all(int [][][][] Pstate, int [][] Pvict)
  {
    int ret[][][][] = new int[3][3][3][3];

    for(int i=0;i<3;i++)
    {
      for(int j=0;j<3;j++)
      {
        if(Pvict[i][j] == 0 || Pvict[i][j] == -1)
        {
          for(int k=0;k<3;k++)
          {
            for(int l=0;l<3;l++)
            {
              if(Pstate[i][j][k][l] == 0)
              {
                ret[i][j][k][l] = 1;
              }
            }
          }
        }
      }
    }

    return ret;
  }

    

	/**
	 * Plays one random game to the end on the given copies. It places playerNumber at
	 * (outx,outy,inx,iny), then recurses for the other player on a randomly chosen legal move.
	 * Returns 1 if player 2 wins the big board, -1 if player 1 does, and 0 for a draw.
	 */
	int monteCarlo(int[][][][] state, int[][] vict, int outx, int outy, int inx, int iny, int playerNumber)
	{
		int[] selMove = null;
		state[outx][outy][inx][iny] = playerNumber; 

		// Only the board just played can change, so only it is checked.
		int checkwonresult = checkWon(state[outx][outy]);

		if(checkwonresult > 0 || checkwonresult == -2)
		{
			// If the small board is decided but the big board is not, play continues below.
			vict[outx][outy] = checkwonresult;

			if(checkWon(vict) == -2)
				return 0;

			if(checkWon(vict) == 1)
				return -1;

			if(checkWon(vict) == 2)
				return 1;
		}

		// The next move goes in board (inx,iny) unless that board is won or drawn; otherwise any
		// open cell on an undecided board may be taken.
		if(vict[inx][iny] != 1 && vict[inx][iny] != 2 && vict[inx][iny] != -2)
		{
			int[][] availableMoves = get_empty_specific(state,vict,inx,iny);

			int count = 0;

			for(int i =0;i <3;i++)
			{
				for(int j =0;j <3;j++)
				{
					if(availableMoves[i][j]==1)
					{
						count++;	
					}
				}
			}

			// Uniform pick: selection lies in [0,count), and counting it down over the empty cells
			// in row-major order picks the (selection+1)th. For example, count 4 and selection 2
			// picks the third empty cell.
			int selection = (int) (Math.random() * count);
			outer:
				for(int i =0;i <3;i++)
				{
					for(int j =0;j <3;j++)
					{
						if(availableMoves[i][j]==1)
						{
							if(selection == 0)
							{
                                selMove = new int[4];
                                selMove[0] = inx;
                                selMove[1] = iny;
                                selMove[2] = i;
                                selMove[3] = j;
								break outer;
							}
							selection--;
						}
					}
				}

		}
		else
		{
			int[][][][] availableMoves = get_empty_all(state,vict);

			int count = 0;

			for(int i=0;i<3;i++)
			{
				for(int j=0;j<3;j++)
				{
					// Won boards are skipped; drawn boards are already excluded by get_empty_all.
					if(vict[i][j] == 1 || vict[i][j] == 2)
					{
						continue;
					}
					else
					{
						for(int k=0;k<3;k++)
						{
							for(int l=0;l<3;l++)
							{
								if(availableMoves[i][j][k][l] == 1)
								{
									count++;
								}
							}
						}
					}
				}
			}
			int selection = (int) (Math.random() * count);
			outer: for(int i =0;i <3;i++)
			{
				for(int j =0;j <3;j++)
				{
					for(int k=0;k<3;k++)
					{
						for(int l=0;l<3;l++)
						{
							if(availableMoves[i][j][k][l] == 1)
							{
								if(selection == 0)
								{
                                    selMove = new int[4];
                                    selMove[0] = i;
                                    selMove[1] = j;
                                    selMove[2] = k;
                                    selMove[3] = l;
									break outer;

								}
								selection--;
							}
						}
					}
				}

			}

		}

        // The next playout step is made by the other player.
        return  monteCarlo(state,vict, selMove[0], selMove[1], selMove[2] , selMove[3],(playerNumber == 2)? 1 : 2);
	}
  
    
}
