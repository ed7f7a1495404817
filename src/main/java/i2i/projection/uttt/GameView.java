/*
 * Draws and plays a tic-tac-toe board made of nine small 3x3 grids laid out in a 3x3 pattern, for
 * two players on one device. state[i][j][k][l] holds the mark (0 empty, 1 or 2) at inner row k,
 * column l of the small grid at outer row i, column j, and Vict[i][j] holds that small grid's
 * result (0 open, 1 or 2 winner, -2 draw). onTouchEvent turns a tap into a cell, rejects illegal
 * moves and writes the mark, then stepFunc rebuilds Vict and reports whether the next move is
 * confined to one grid, free, or the game is over. onDraw reads the same fields (state, Vict, the
 * turn and restriction flags and the redirect target) to paint marks, decided grids, highlights
 * and a status line.
 */
package i2i.projection.uttt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends View {
	
	/**
	 * Outer row and column of the grid the next move must use, taken from the inner cell of the
	 * last move; read only while flag is 1.
	 */
	int redirectx,redirecty;
    /**
     * Player to move; a winning move leaves it unchanged, so afterwards it names the winner.
     */
    int player_no=1;
    int [][] Vict = new int[3][3];
    /**
     * Scratch grid that getArray overwrites and stepFunc passes to checkWon, once for each small
     * grid.
     */
    int [][] ret = new int[3][3];
    /**
     * These fields serve as loop counters in onDraw, so any method that uses them shares their
     * values.
     */
    int i,j,k,l;
    private Paint paint,inpaint,hipaint,textpaint;
    private final Rect mSrcRect, mDstRect;
    /**
     * flag 1 restricts the next move to the redirect grid; selboxflag 1 allows any open grid and
     * switches on the multi-grid highlight; gamewonflag 1 stops all moves.
     */
    int flag,selboxflag,width,gamewonflag;//0 for selectable box 1 for compulsory box
    private int [][][][] state = new int [3][3][3][3];
    private Bitmap mBmpPlayer1, mBmpPlayer2;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		   paint = new Paint();
		   inpaint=new Paint();
		   hipaint=new Paint();
		   textpaint=new Paint();
		   mSrcRect = new Rect();
		   mDstRect = new Rect();
		   flag=0;
		   selboxflag=0;gamewonflag=0;
			mBmpPlayer1 = getResBitmap(R.drawable.lib_cross);
			mBmpPlayer2 = getResBitmap(R.drawable.lib_circle);
		   paint.setColor(Color.rgb(0,255,255));
		   paint.setStyle(Paint.Style.STROKE);
		   paint.setStrokeWidth(3);
		   inpaint.setStyle(Paint.Style.STROKE);
		   inpaint.setStrokeWidth(1);
		   inpaint.setColor(Color.rgb(255,255,255));
		   hipaint.setColor(Color.rgb(255, 255, 0));
		   hipaint.setStyle(Paint.Style.FILL);
		   hipaint.setAlpha(75);
		   textpaint.setTextAlign(Paint.Align.CENTER);
		   textpaint.setColor(Color.rgb(255, 255, 255));
		  
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    // width is the board side, leaving a 10 px margin on each side; onTouchEvent also uses it,
	    // so taps are mapped with the size from the last draw.
	    width=getWidth()-20;
	    // Steps of width/3 from 10 always give exactly three positions: with width 900 they are
	    // 10, 310 and 610, and the next step, 910, fails the test.
	    for(i=10;i<width;i+=width/3){
	    	for(j=10;j<width;j+=width/3)
	    	{
	    		canvas.drawRect(i, j, i+width/3,j+width/3 , paint);
	    		canvas.drawLine(i+width/9, j, i+width/9, j+width/3,inpaint);
	    		canvas.drawLine(i+width*2/9, j, i+width*2/9, j+width/3,inpaint);
	    		canvas.drawLine(i, j+width/9, i+width/3, j+width/9,inpaint);
	    		canvas.drawLine(i, j+width*2/9, i+width/3, j+width*2/9,inpaint);
	    	}
	    }
	   
	    // The status line sits below the board at y = width/9*10; with width 900 that is 1000,
	    // while the board ends at 910.
	    textpaint.setTextSize(width/12);
	    // The draw case is tested first because gamewonflag is also set when the whole board ends
	    // in a draw.
	    if(gamewonflag==1 && checkWon(Vict)==-2)
	    	canvas.drawText("It's a draw",width/2+10,(width/9)*10,textpaint);
	    else if(gamewonflag==1)
	    	canvas.drawText("Player "+player_no+" has won",width/2+10,(width/9)*10,textpaint);
	    else
	    	canvas.drawText("Player "+player_no+"'s turn",width/2+10,(width/9)*10,textpaint);
	   
	  //Draw player marks in each small cell ********
		for(i=0;i<3;i++){
			for(j=0;j<3;j++)
		   	{
				for(k=0;k<3;k++)
				for(l=0;l<3;l++)
				{
			   		if(state[i][j][k][l]==1)
			        {
			            mSrcRect.set(0,0,mBmpPlayer1.getWidth()-1,mBmpPlayer1.getHeight()-1);
			            // The cell spans column 3*j+l and row 3*i+k of the nine-by-nine layout;
			            // with width 900, i=1, j=2, k=0, l=1 gives x 710 to 810 and y 310 to 410.
			            mDstRect.set(10+(3*j+l)*(width/9),10+(3*i+k)*(width/9),10+(3*j+l+1)*(width/9),10+(3*i+k+1)*(width/9));
			            canvas.drawBitmap(mBmpPlayer1,mSrcRect,mDstRect,paint);
			        }else if(state[i][j][k][l]==2){
			            mSrcRect.set(0,0,mBmpPlayer2.getWidth()-1,mBmpPlayer2.getHeight()-1);
			            mDstRect.set(10+(3*j+l)*(width/9),10+(3*i+k)*(width/9),10+(3*j+l+1)*(width/9),10+(3*i+k+1)*(width/9));
			            canvas.drawBitmap(mBmpPlayer2,mSrcRect,mDstRect,paint);
			    	}
		   		}
			}
		}
				
		//Draw won grids with the winner's image ********
		for(i=0;i<3;i++)
			for(j=0;j<3;j++){
	    		// Drawn after the marks, so a won grid's large image covers its cells; a drawn
	    		// grid (-2) gets no image.
	    		if(Vict[i][j]==1)
			    {
			        mSrcRect.set(0,0,mBmpPlayer1.getWidth()-1,mBmpPlayer1.getHeight()-1);
			        mDstRect.set(10+j*(width/3),10+i*(width/3),10+(j+1)*(width/3),10+(i+1)*(width/3));
			        canvas.drawBitmap(mBmpPlayer1,mSrcRect,mDstRect,paint);
			    }
			    else if(Vict[i][j]==2){
			        mSrcRect.set(0,0,mBmpPlayer2.getWidth()-1,mBmpPlayer2.getHeight()-1);
			        mDstRect.set(10+j*(width/3),10+i*(width/3),10+(j+1)*(width/3),10+(i+1)*(width/3));
			        canvas.drawBitmap(mBmpPlayer2,mSrcRect,mDstRect,paint);
			    }
	    	}
				
		//Draw Highlights
	    if(gamewonflag==0){
		    // Only grids with Vict 0 are highlighted, which are the only grids where onTouchEvent
		    // accepts a move.
		    if(selboxflag==1){
		    	
		    	for(i=0;i<3;i++)
		    		for(j=0;j<3;j++)
			    		if(Vict[i][j]==0)
			    		{
			    			canvas.drawRect((j*width/3)+10,(i*width/3)+10,(j*width/3)+10+width/3,(i*width/3)+10+width/3,hipaint);
			    			
			    		}
		    	
		    	canvas.drawText("You can play in any of",(width/2)+10, width/9*11,textpaint);
		    	canvas.drawText("the highlighted grids", (width/2)+10, width/9*12, textpaint);
		    	    
		    }
		    else if(flag==1){
		    	
		    	// Column redirecty and row redirectx, matching how the touch handler sets them.
		    	canvas.drawRect((redirecty*width/3)+10,(redirectx*width/3)+10,(redirecty*width/3)+10+width/3,(redirectx*width/3)+10+width/3,hipaint);
		    }
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    int action = event.getAction();

	    switch(action) {

	    case MotionEvent.ACTION_DOWN:
	         // Accept the gesture so that ACTION_UP is delivered
	         return true;
	    case MotionEvent.ACTION_MOVE:
	         break;
	    case MotionEvent.ACTION_UP:
	         int x = (int) event.getX();
	         int y = (int) event.getY();

			 // The x coordinate gives the column (ybox) and y gives the row (xbox); with width
			 // 900, a tap at x=455, y=130 gives ybox 4 and xbox 1, which is inner cell (1,1) of
			 // outer grid (0,1).
			 int ybox=(int)    ((x-10)/(width/9.0f));
			 int xbox=(int)    ((y-10)/(width/9.0f));
			 if(gamewonflag==1)
  			 	return false;
			 // Taps outside the nine-by-nine area are ignored.
			 if(xbox>8 || ybox>8 || xbox<0 || ybox <0 )
				 return false;
			 // Grids that are already won or drawn accept no more marks.
			 if(Vict[xbox/3][ybox/3]!=0)
				 return false;
			 // While a move is forced, the tapped cell must lie in the redirect grid.
			 if (flag==1 && (xbox/3!=redirectx || ybox/3!=redirecty))
				 return false;
			 if(state[xbox/3][ybox/3][xbox%3][ybox%3]!=0)
				 return false;
			 // The restriction is set before the result is known; case 1 below clears it again.
			 flag=1;
			 
			 // The mark must be stored before stepFunc, which rescans state to update Vict.
			 state[xbox/3][ybox/3][xbox%3][ybox%3]=player_no;
			 // The inner coordinates of this move name the grid the opponent is sent to.
			 switch(stepFunc(xbox%3,ybox%3)){
			 case 0:
			 	 //Redirect
				redirectx=xbox%3;
				redirecty=ybox%3;
				selboxflag=0;
				if(player_no==1){
					player_no=2;
					break;
				}
				else if(player_no == 2) player_no=1;
				break;
			 case 1:
				//Unselectable
				selboxflag=1;
				flag=0;
				if(player_no==1){
					player_no=2;
					break;
				}
				else if(player_no == 2) player_no=1;
				break;
			 case 2:
				//VICTORY
				 gamewonflag=1;
				 invalidate();
				 break;
			default:
				break;
			 }
			 invalidate();
			 return true;
	  default:
	         break;
	    }
	    return false;
	}

	/**
	 * Decodes a drawable resource into a bitmap; only in the layout editor, when decoding returns
	 * null, does it draw the Drawable into a new ARGB_8888 bitmap of its intrinsic size instead.
	 */
	private Bitmap getResBitmap(int bmpResId) {
		
		  BitmapFactory.Options opts = new BitmapFactory.Options();
		  opts.inDither = false;
		  Resources res = getResources();
		  Bitmap bmp = BitmapFactory.decodeResource(res, bmpResId, opts);
		  if (bmp == null && isInEditMode()) {
		   Drawable d = res.getDrawable(bmpResId);
		   int w = d.getIntrinsicWidth();
		   int h = d.getIntrinsicHeight();
		   bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		   Canvas c = new Canvas(bmp);
		   d.setBounds(0, 0, w - 1, h - 1);
		   d.draw(c);
		  }
		 
		  return bmp;
		  
	}
	/**
	 * Copies small grid (outerRow, outerCol) of Temp into the shared ret field, replacing its
	 * previous contents.
	 */
	void getArray(int Temp[][][][],int outerRow, int outerCol){
		int i = 0, j = 0;
		for(i=0;i<=2;i++)
			for(j=0;j<=2;j++)
				ret[i][j] = Temp[outerRow][outerCol][i][j];
	}
	/**
	 * Tests the three rows, three columns and two diagonals and returns the owner of the first
	 * full line; the > 0 test stops empty (0) or drawn (-2) cells from counting as a line, and if
	 * no line is found the result comes from checkDraw.
	 */
	int checkWon(int Check[][]){
		if (Check[0][0]==Check[0][1] && Check[0][1]==Check[0][2] && Check[0][1]>0)
			return Check[0][1];
		else if (Check[1][0]==Check[1][1] && Check[1][1]==Check[1][2] && Check[1][1]>0)
			return Check[1][1];
		else if (Check[2][0]==Check[2][1] && Check[2][1]==Check[2][2] && Check[2][1]>0)
			return Check[2][1];
		else if (Check[0][0]==Check[1][0] && Check[1][0]==Check[2][0] && Check[1][0]>0)
			return Check[1][0];
		else if (Check[0][1]==Check[1][1] && Check[1][1]==Check[2][1] && Check[1][1]>0)
			return Check[1][1];
		else if (Check[0][2]==Check[1][2] && Check[1][2]==Check[2][2] && Check[1][2]>0)
			return Check[1][2];
		else if (Check[0][0]==Check[1][1] && Check[1][1]==Check[2][2] && Check[1][1]>0)
			return Check[1][1];
		else if (Check[0][2]==Check[1][1] && Check[1][1]==Check[2][0] && Check[1][1]>0)
			return Check[1][1];
		else return checkDraw(Check);
	}
	/**
	 * Returns -1 while any cell is 0 and -2 once all nine are filled, so a full grid with no line
	 * counts as a draw.
	 */
	int checkDraw (int Check[][]){
		int i = 0,j = 0;
		for(i=0;i<3;i++)
			for(j=0;j<3;j++)
				if(Check[i][j]==0)
					return -1;
		
		return -2;
	}
	
	/**
	 * Re-evaluates all nine small grids after each move and records each decided one in Vict, then
	 * checks Vict itself: 2 means the whole board is won or drawn, 1 means the grid at (k,l) is
	 * decided, and 0 means the next move goes to grid (k,l).
	 */
	int stepFunc(int k,int l){
		 for(int i=0;i<3;i++)
             for(int j=0;j<3;j++)
             {
                       getArray(state,i,j);
                 if(checkWon(ret)>0 || checkWon(ret)==-2)
                 {
                            Vict[i][j]=checkWon(ret);
                            invalidate();
                 }
             }
         
         int vic=checkWon(Vict);
		 if(vic>0 || vic==-2){
			 return 2;
		 }else{
			 // The inner cell of the last move names the next target grid, so its state decides
			 // between a forced move and a free choice.
			 if(Vict[k][l]!=0)
				 return 1;
			 return 0;
		 }
		 
		 
	}
}
