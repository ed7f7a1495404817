/*
 * Draws and plays nested tic-tac-toe for a two-device game: nine 3x3 grids arranged in a 3x3
 * board. A local tap (onTouchEvent) and a remote move (drawopponent) both mark a cell and call
 * stepFunc, which re-scores every grid into Vict and returns 0 to send the next player to the grid
 * matching the played cell, 1 to allow a free choice, or 2 when the game is over. The caller then
 * sets the redirect and selection fields and passes the turn. A 15-second CountDownTimer times the
 * local turn: it is cancelled on a local move and restarted by OnlActivity's receiver after an
 * opponent move.
 */
package i2i.projection.uttt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class OnlGameView extends View {
	/**
	 * current_player_no alternates between 1 and 2, and it is the local turn when its parity
	 * matches player_no's parity. flag=1 limits play to grid (redirectx row, redirecty column),
	 * selboxflag=1 allows any undecided grid, and gamewonflag=1 stops input. i, j, k and l are
	 * reused as onDraw loop counters.
	 */
	int current_player_no=1,player_no,i,j,k,l,flag,selboxflag,gamewonflag,redirectx,redirecty,width;
	private Paint paint=new Paint();
	private Paint inpaint=new Paint();
	private Paint hipaint=new Paint();
	private Paint textpaint=new Paint();
	private final Rect mSrcRect = new Rect();
	private final Rect mDstRect = new Rect();
	/**
	 * time holds the seconds shown to the local player; -1 hides the timer line.
	 */
	int time,tickflag=0;

	private Bitmap mBmpPlayer1,mBmpPlayer2;
	/**
	 * state[i][j][k][l] is 0, 1 or 2 for the cell at row k, column l of the grid at row i, column
	 * j.
	 */
	private int[][][][] state=new int[3][3][3][3];
	/**
	 * Vict holds each grid's result: 0 while open, 1 or 2 for its winner, or -2 for a full grid
	 * with no line. ret is a scratch copy of one grid, filled by getArray.
	 */
	int[][] Vict=new int[3][3];
	int[][] ret =new int[3][3];
	AlertDialog.Builder oppalert;
	CountDownTimer cnt;
	String opponent;
	public OnlGameView(final Context context,AttributeSet attrs) {
		
		super(context, attrs);
		flag=0;
		selboxflag=0;
		gamewonflag=0;
		// Built once here and shown by OnlActivity's receiver on a type "3" message.
		oppalert = new AlertDialog.Builder(context);
		oppalert.setTitle("Timeout");
		oppalert.setMessage("Opponent has timed out! You win!");
		oppalert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((ActionBarActivity) context).finish();
			}
		});
		mBmpPlayer1=getResBitmap(R.drawable.lib_cross);
		mBmpPlayer2=getResBitmap(R.drawable.lib_circle);
		paint.setColor(Color.rgb(0,255,255));
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(3);
		inpaint.setStyle(Style.STROKE);
		inpaint.setStrokeWidth(1);
		inpaint.setColor(Color.rgb(255,255,255));
		hipaint.setColor(Color.rgb(255,255,0));
		hipaint.setStyle(Style.FILL);
		hipaint.setAlpha(75);
		textpaint.setTextAlign(Align.CENTER);
		textpaint.setColor(Color.rgb(255,255,255));
		

		SharedPreferences prefs = context.getSharedPreferences("uttt",Context.MODE_PRIVATE);
		// A missing "player_no" preference makes parseInt throw NumberFormatException, so this
		// view cannot be built without it.
		player_no = Integer.parseInt(prefs.getString("player_no", null));
		opponent = prefs.getString("opponent_gcm_id", null);
		Log.e("OnlGameView", opponent);
		// 15 seconds with 1-second ticks; onTick redraws only when the whole-second value changes.
		cnt = new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) {
				if(time!=((int) (millisUntilFinished/1000))){
					time=(int) (millisUntilFinished/1000);
					tickflag=1;
					invalidate();
				}
			}
			// Running out of time sends cancelConnection and shows a dialog whose button finishes
			// the hosting activity.
			public void onFinish() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle("Timeout");
				alert.setMessage("FYou have been disconnected");
				SendData sd = new SendData();
				sd.cancelConnection(opponent);
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						 ((ActionBarActivity) context).finish();
					}
				});
				alert.show();
			}
		};
		// current_player_no starts at 1, so only an odd player_no moves first and starts its timer
		// immediately.
		if(player_no%2 == 1){
			cnt.start();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		// Leaves a 10-pixel margin on each side. Every drawing offset adds 10, and each cell is
		// width/9.
		width=getWidth()-20;

		//Main Box		
		for(i=10;i<width;i+=width/3){
			for(j=10;j<width;j+=width/3){
				canvas.drawRect(i, j, i+width/3, j+width/3, paint);
				canvas.drawLine(i+width/9, j, i+width/9, j+width/3, inpaint);
				canvas.drawLine(i+2*width/9, j, i+2*width/9, j+width/3, inpaint);
				canvas.drawLine(i, j+width/9, i+width/3, j+width/9, inpaint);
				canvas.drawLine(i, j+2*width/9, i+width/3, j+2*width/9, inpaint);
			}
		}
		//indicator
		


		textpaint.setTextSize(width/12);

		// current_player_no is not switched when the game ends, so it still names the last mover.
		// Equal parity with player_no means the local player made the winning move. A -2 from
		// checkWon(Vict) means no grid line was completed.
		if(gamewonflag==1){
			if(checkWon(Vict)==-2){
				canvas.drawText("It's a draw", width/2+10, width/9*10, textpaint);
			}
			else if(current_player_no%2==player_no%2){
				canvas.drawText("You have won", width/2+10, width/9*10, textpaint);
			}
			else{
				canvas.drawText("You lost", width/2+10, width/9*10, textpaint);
			}
		}
		else{
			if(current_player_no%2==player_no%2){
				canvas.drawText("Your turn", width/2+10, width/9*10, textpaint);
			}
			else{
				canvas.drawText("Opponent's turn, please wait", width/2+10, width/9*10, textpaint);
			}
		}
		//Small Boxes
		for(i=0;i<3;i++){
			for(j=0;j<3;j++){
				for(k=0;k<3;k++){
					for(l=0;l<3;l++){
						if(state[i][j][k][l]==1){
							mSrcRect.set(0,0,mBmpPlayer1.getWidth()-1,mBmpPlayer1.getHeight()-1);
							// The board column is j*3+l and the row is i*3+k. With width 900, i=1,
							// j=2, k=0, l=1 gives column 7 and row 3, which is the rectangle
							// 710,310 to 810,410.
							mDstRect.set((((j)*3)+l)*(width/9)+10, ((((i)*3)+k))*(width/9)+10,
									(((j)*3)+l+1)*(width/9)+10, ((((i)*3)+k+1))*(width/9)+10);
							canvas.drawBitmap(mBmpPlayer1,mSrcRect,mDstRect,paint);
						}
						else if(state[i][j][k][l]==2){
							mSrcRect.set(0,0,mBmpPlayer2.getWidth()-1,mBmpPlayer2.getHeight()-1);
							mDstRect.set((((j)*3)+l)*(width/9)+10, ((((i)*3)+k))*(width/9)+10,
									(((j)*3)+l+1)*(width/9)+10, ((((i)*3)+k+1))*(width/9)+10);
							canvas.drawBitmap(mBmpPlayer2,mSrcRect,mDstRect,paint);
						}
					}
				}
			}
		}
		// A decided grid gets one large mark across it; -2 entries draw nothing.
		for(i=0;i<3;i++){
			for(j=0;j<3;j++){
				if(Vict[i][j]==1){
					mSrcRect.set(0,0,mBmpPlayer1.getWidth()-1,mBmpPlayer1.getHeight()-1);
					mDstRect.set(j*(width/3)+10, (i)*(width/3)+10,((j+1)*(width/3))+10, ((i+1)*(width/3))+10);
					canvas.drawBitmap(mBmpPlayer1,mSrcRect,mDstRect,paint);
				}
				else if(Vict[i][j]==2){
					mSrcRect.set(0,0,mBmpPlayer2.getWidth()-1,mBmpPlayer2.getHeight()-1);
					mDstRect.set(j*(width/3)+10, (i)*(width/3)+10,((j+1)*(width/3))+10, ((i+1)*(width/3))+10);
					canvas.drawBitmap(mBmpPlayer2,mSrcRect,mDstRect,paint);
				}
			}
		}
		
			
		//selection
		if(gamewonflag==0){
			// Under a free choice every undecided grid is highlighted. Note that redirecty is the
			// column and redirectx the row.
			if(selboxflag==1){
				for(i=0;i<3;i++){
					for(j=0;j<3;j++){
						if(Vict[i][j]==0){
							canvas.drawRect(j*width/3+10, i*width/3+10, j*width/3+10+width/3,
									i*width/3+10+width/3, hipaint);
						}
					}
				}
				textpaint.setTextSize(width/15);
				if(current_player_no%2==player_no%2){
				canvas.drawText("You can play in any of", width/2+10, width/9*11, textpaint);
				canvas.drawText("the highlighted grids", width/2+10, width/9*12, textpaint);
				}
			}
			else{
				if(flag==1){
					canvas.drawRect(redirecty*width/3+10, redirectx*width/3+10, redirecty*width/3+10+width/3,
							redirectx*width/3+10+width/3, hipaint);
				}
			}
		}
		//draw time
		if(time!=-1){
			if(current_player_no%2==player_no%2){
				textpaint.setTextSize(width/15);
				canvas.drawText("time left : "+Integer.toString(time), width/2+10, width/9*13, textpaint);
			}
		}

	}
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event){

		switch (event.getAction()) {
		// Returning true on ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
		// this view.
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			// Taps are ignored unless it is the local turn.
			if(current_player_no%2==player_no%2){
			int x = (int) event.getX();
			int y = (int) event.getY();
			// x selects the column (ybox) and y the row (xbox). With width 900, a tap at (415,220)
			// gives ybox=4 and xbox=2, which is grid (0,1), cell (2,1).
			int ybox =(int) ((x-10)/((float)width/9));
			int xbox =(int) ((y-10)/((float)width/9));
			if(gamewonflag!=1){
				// The move is accepted only if it is on the board, in an undecided grid, in the
				// redirect grid when one is set, and on an empty cell.
				if(xbox<=8 && ybox<=8 && xbox>=0 && ybox >= 0 && Vict[xbox/3][ybox/3]==0 &&
						(flag!=1 || ((xbox/3 == redirectx)&&(ybox/3 == redirecty))) && state[xbox/3][ybox/3][xbox%3][ybox%3]==0){
					//STOPTIMER HERE
					cnt.cancel();
					flag=1;
					state[xbox/3][ybox/3][xbox%3][ybox%3]=player_no;
					// The played cell's position (row xbox%3, column ybox%3) names the grid the
					// opponent must play next.
					switch (stepFunc(xbox%3,ybox%3)){
					case 0:
						redirectx=xbox%3;
						redirecty=ybox%3;
						selboxflag=0;
						if(current_player_no==1){

							current_player_no=2;
						}
						else if(current_player_no==2){

							current_player_no=1;
						}
						break;
					case 1:
						selboxflag=1;
						flag=0;
						if(current_player_no==1){

							current_player_no=2;
						}
						else if(current_player_no==2){

							current_player_no=1;
						}
						break;
					case 2:
						gamewonflag=1;
						//cur player wins
						invalidate();
						break;
					}
					invalidate();
					//Send msg here
					SendData sd = new SendData();
					// The arguments are in the same order (grid row, grid column, cell row, cell
					// column) that drawopponent takes on the other side.
					sd.sendmove(xbox/3, ybox/3, xbox%3, ybox%3,opponent);
					// Hides the countdown until the receiver resets time after the opponent's
					// move.
					time = -1;
					return true;
				}
			}
			}
		}
		// Moves and rejected taps are reported as not consumed.
		return false;

	}
	/**
	 * Decodes a drawable resource. In the layout editor (isInEditMode), if decoding returns null,
	 * it instead renders the Drawable into an ARGB_8888 bitmap of its own size. Outside edit mode,
	 * a null result is returned unchanged.
	 */
	private Bitmap getResBitmap(int bmpResId){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither=false;
		Resources res=getResources();
		Bitmap bmp=BitmapFactory.decodeResource(res, bmpResId,opts);
		if(bmp==null && isInEditMode()){
			Drawable d=res.getDrawable(bmpResId);
			int w=d.getIntrinsicWidth();
			int h=d.getIntrinsicHeight();
			bmp=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c=new Canvas(bmp);
			d.setBounds(0, 0, w-1, h-1);
			d.draw(c);
		}
		return bmp;
	}
	/**
	 * Copies grid (a,b) into the shared ret field, overwriting it on every call.
	 */
	void getArray(int[][][][] Temp,int a,int b){
		for(int i=0;i<=2;i++){
			for(int j=0;j<=2;j++){
				ret[i][j]=Temp[a][b][i][j];
			}
		}
	}
	/**
	 * Returns the value of the first row, column or diagonal whose three entries are equal and
	 * positive; for example, a middle row of {2,2,2} returns 2. Otherwise it returns checkDraw's
	 * result: -1 if any entry is 0, or -2 if all are non-zero. Because -2 is not positive, a drawn
	 * grid in Vict never forms part of a line.
	 */
	int checkWon(int[][] Check){
		if(Check[0][0]==Check[0][1] && Check[0][1]==Check[0][2] &&Check[0][1]>0){
			return Check[0][1];
		}
		else if(Check[1][0]==Check[1][1] && Check[1][1]==Check[1][2] &&Check[1][1]>0){
			return Check[1][1];
		}
		else if(Check[2][0]==Check[2][1] && Check[2][1]==Check[2][2] &&Check[2][1]>0){
			return Check[2][1];
		}
		else if(Check[0][0]==Check[1][0] && Check[1][0]==Check[2][0] &&Check[1][0]>0){
			return Check[1][0];
		}
		else if(Check[0][1]==Check[1][1] && Check[1][1]==Check[2][1] &&Check[1][1]>0){
			return Check[1][1];
		}
		else if(Check[0][2]==Check[1][2] && Check[1][2]==Check[2][2] &&Check[1][2]>0){
			return Check[1][2];
		}
		else if(Check[0][0]==Check[1][1] && Check[1][1]==Check[2][2] &&Check[1][1]>0){
			return Check[1][1];
		}
		else if(Check[0][2]==Check[1][1] && Check[1][1]==Check[2][0] &&Check[1][1]>0){
			return Check[1][1];
		}
		else return checkDraw(Check);
	}
	int checkDraw(int[][] Check){
		for(int i=0;i<3;i++){
			for(int j=0;j<3;j++){
				if(Check[i][j]==0){
					return -1;
				}
			}
		}
		return -2;
	}
	/**
	 * Re-scores all nine grids on every call instead of only the played one, so Vict always
	 * matches state. Then it checks the whole board. k and l are the played cell's row and column,
	 * which also name the next grid; for example, a move at cell (2,1) sends play to grid (2,1)
	 * unless Vict[2][1] is already non-zero.
	 */
	int stepFunc(int k,int l){
		
		for(int i=0;i<3;i++){
			for(int j=0;j<3;j++){
				getArray(state, i, j);
				if(checkWon(ret)>0 || checkWon(ret)==-2){
					Vict[i][j]=checkWon(ret);
					invalidate();
				}
			}
		}
		if(checkWon(Vict)>0 || checkWon(Vict)==-2){
			//game won or drawn
			return 2;
		}
		else if(Vict[k][l]!=0){
			//redirect to any box
			return 1;
		}
		else{
			//redirect selected box
			return 0;
		}

	}
	/**
	 * Marks the opponent's cell with current_player_no, then applies the same turn handling as a
	 * local tap. The timer is not touched here, because the receiver restarts it after this call.
	 */
	public void drawopponent(int a, int b, int c, int d){
		flag=1;
		state[a][b][c][d]=current_player_no;
		switch (stepFunc(c,d)){
		case 0:
			redirectx=c;
			redirecty=d;
			selboxflag=0;
			if(current_player_no==1){

				current_player_no=2;
			}
			else if(current_player_no==2){

				current_player_no=1;
			}
			break;
		case 1:
			selboxflag=1;
			flag=0;
			if(current_player_no==1){

				current_player_no=2;
			}
			else if(current_player_no==2){

				current_player_no=1;
			}
			break;
		case 2:
			gamewonflag=1;
			//cur player wins
			invalidate();
			break;
		}
		invalidate();
	}
}
