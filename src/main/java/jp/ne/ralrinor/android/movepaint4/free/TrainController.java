/*
 * Turns touch strokes into trains that run along them, keeping a fixed pool of TrainObject slots
 * and drawing the background, the trains, their couplers and the stroke still being drawn.
 * putTouchPoint adds points after an off-screen start point. A stroke ends when it reaches 49
 * points, or in moves() when no touch arrives for 700 ms. Either way an off-screen end point is
 * added and MakeTrain copies the stroke into the first free slot. moves() advances live trains,
 * plays throttled random sounds and rebuilds the background line layer when a train finishes or
 * MakeLineFlag is set. setSize must run before moves, draws or setBsMode, and Resume creates the
 * SoundPool that Pause releases.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;

public class TrainController {
	
	//オブジェクト
	Context con;
	BackGround bg=null;

	TrainObject currentTrain;

	
	//変数
	int bsmode;
	float bsmodeF;
	/**
	 * MyW2 and MyH2 are the screen centre coordinates used for the middle-edge anchors in
	 * SetXYedge.
	 */
	int MyW,MyH,MyW2,MyH2;
	
	//線を引く開始・終点の設定（X・Y）
	float[] X=new float[50];
	float[] Y=new float[50];
	/**
	 * Number of filled entries in X and Y; 0 means no stroke is in progress.
	 */
	int length;
	/**
	 * Distances in pixels beyond the screen edge for the stroke's start and end anchors.
	 */
	int startEdgeMargin=200;
	int endEdgeMargin=768;

	//描く線の色
	int Col1,Col2;

	//前回描いた点
	int bkX,bkY;
	
	//Paintオブジェクト
	Paint p;
	Paint pTrain;
	/**
	 * Compared against the clock in moves() to end a stroke after 700 ms without a touch.
	 */
	long lastTouchTime;

	//タッチ時音使用系
	SoundPool soundpool;
	int soundpoolSE_line,soundpoolSE_train,soundpoolSE_whistle,soundpoolSE_fumikiri;
	/**
	 * lastTrainTime and lastWhistleTime hold the last sound times, so sounds play at most every 15
	 * s and 5 s.
	 */
	long lastTrainTime, nowtime;
	long lastWhistleTime;
	
	//列車一覧
	TrainObject[] trains;

	
	/**
	 * Loads every frame of one train type; the first frame's size gives the source rectangle for
	 * all of them. The destination width is W/6*sz and the height is that width times the type's
	 * height ratio; for example W=1080 and sz=1 give 180 pixels. draws moves this rectangle with
	 * offsetTo for each car.
	 */
	public class BitmapTrain{
		Bitmap[] bTrain;
		Rect rTrainSrc;
		Rect rTrainDst;
		
		public BitmapTrain(Context con,int Type,int W, int H, float sz){

			bTrain=new Bitmap[Globals._TrainType_Bmp[Type].length];
			for(int i=0;i<bTrain.length;i++){
				bTrain[i]=BitmapFactory.decodeResource(con.getResources(), Globals._TrainType_Bmp[Type][i]);
			}
			rTrainSrc=new Rect(0,0,bTrain[0].getWidth(),bTrain[0].getHeight());
			float size=W/6f*sz;
			rTrainDst=new Rect(0,0,(int)size,(int)(size*Globals._TrainType_Height[Type]));
		}
	}
	
	BitmapTrain[] bmpTrain=null;
	int edgeMargin;
	

	/**
	 * Fills every pool slot up front, so later loops never meet a null entry and only test
	 * isAlive.
	 */
	public TrainController(Context _con){
		con=_con;
		
		//ＢＳモード
		bsmode=Globals.getBsModeVal(con);
		bsmodeF=Globals.getBsModeSize(bsmode);

		//20まで作成可能
		trains=new TrainObject[Globals._MaxTrains];
		for(int i=0;i<trains.length;i++){
			trains[i]=new TrainObject(bsmode, bsmodeF);
		}
		length=0;
		// Col1 is handed to the train, while the derived Col2 paints the stroke in progress.
		Col1=Globals.MakeLineColor360();
		Col2=Globals.MakeLineColor(Col1);

		//線のペイント初期化
		p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Col2);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(2);

		pTrain = new Paint();
		pTrain.setAntiAlias(true);
		pTrain.setColor(Color.rgb(160, 160, 160));
		pTrain.setStrokeWidth(3);
		
		lastTrainTime=0;
		lastWhistleTime=System.currentTimeMillis();
		
		MakeLineFlag=false;
	}

	
	/**
	 * The background and bitmaps are created only on the first call; later calls only update the
	 * stored sizes.
	 */
	public void setSize(int _MyW,int _MyH,MyView myv){
		MyW=_MyW;
		MyH=_MyH;
		MyW2=MyW/2;
		MyH2=MyH/2;		
		
		if (bg == null) {
			Globals.Log("TC BG!");
			bg = new BackGround(con, MyW, MyH, myv);
		}
		if(bmpTrain==null){
			Globals.Log("TC bmpTrain!");
			bmpTrain=new BitmapTrain[Globals._TrainTypeNum];
			for(int i=0;i<bmpTrain.length;i++){
				bmpTrain[i]=new BitmapTrain(con,i,MyW,MyH,bsmodeF);
			}
		}
	}
	
	
	/**
	 * Applies the same size formula as BitmapTrain and passes the mode to every slot, where
	 * setTrainSize recalculates car length and frames. This needs bmpTrain, so setSize must have
	 * run.
	 */
	public void setBsMode(int mode){
		bsmode=mode;
		bsmodeF=Globals.getBsModeSize(mode);
		
		//ビットマップのサイズの再設定
		float size=MyW/6f*bsmodeF;
		for(int i=0;i<bmpTrain.length;i++){
			bmpTrain[i].rTrainDst.set(0,0,(int)size,(int)(size*Globals._TrainType_Height[i]));
		}
		
		//新規分の設定も頼む
		for(int i=0;i<trains.length;i++){
			trains[i].setbsMode(bsmode, bsmodeF, MyW);
		}
	}

	
	
	
	
	public void Resume(){
		//音プール作成
		Globals.Log("FaceObjects:Resume");
		// At most 3 sounds can play at once; the ids returned by load are kept for soundpoolplay.
		soundpool=new SoundPool(3,AudioManager.STREAM_MUSIC,0);
		soundpoolSE_line=soundpool.load(con, R.raw.makeline, 1);
		soundpoolSE_train=soundpool.load(con, R.raw.trainstart, 1);
		soundpoolSE_whistle=soundpool.load(con, R.raw.trainwhistle, 1);
		soundpoolSE_fumikiri=soundpool.load(con, R.raw.fumikiri, 1);
	}
	
	
	/**
	 * Clearing the pool lets soundpoolplay skip playback while paused instead of calling a
	 * released pool.
	 */
	public void Pause(){
		Globals.Log("FaceObjects:pause");
		//音プール解放
		soundpool.release();
		soundpool=null;
	}
	
	//音鳴らし
	public void soundpoolplay(int se,float vl,float vr,int pr,int lp,float sm){
		if(soundpool!=null){
			soundpool.play(se, vl, vr, pr, lp, sm);
		}
	}
	
	

	/**
	 * When true, the next moves() rebuilds the background lines from all live trains and then
	 * clears the flag.
	 */
	boolean MakeLineFlag=false;//背景の線を再作成
	

	public void changeBackGround(){
		if(bg!=null){
			bg.changeBackGround();
			MakeLineFlag=true;
		}
	}
	

	
	
	
	/**
	 * Places the point at pos beyond the screen edge nearest to (x,y), using the region returned
	 * by Globals.getNearPoint. For example, with MyW=1080, MyH=1920 and region 4, a start point
	 * becomes (-200, 960). Out-of-range pos values are ignored, and a region outside 1 to 9 leaves
	 * the entry unchanged.
	 */
	public void SetXYedge(int pos,float x,float y){
		if(0 <= pos && X.length>pos && Y.length>pos){
			//開始・終点でエッジの設定を変える
			edgeMargin=(pos==0) ? startEdgeMargin : endEdgeMargin;
			//立ち位置
			switch(Globals.getNearPoint(MyW, MyH, x, y)){
			case 1:
				X[pos]=0-edgeMargin;
				Y[pos]=MyH+edgeMargin;
				break;
			case 2:
				X[pos]=MyW2;
				Y[pos]=MyH+edgeMargin;
				break;
			case 3:
				X[pos]=MyW+edgeMargin;
				Y[pos]=MyH+edgeMargin;
				break;
			case 4:
				X[pos]=0-edgeMargin;
				Y[pos]=MyH2;
				break;
			case 5:
				X[pos]=MyW+edgeMargin;
				Y[pos]=MyH+edgeMargin;
				break;
			case 6:
				X[pos]=MyW+edgeMargin;
				Y[pos]=MyH2;
				break;
			case 7:
				X[pos]=0-edgeMargin;
				Y[pos]=0-edgeMargin;
				break;
			case 8:
				X[pos]=MyW2;
				Y[pos]=0-edgeMargin;
				break;
			case 9:
				X[pos]=MyW+edgeMargin;
				Y[pos]=0-edgeMargin;
				break;
			}
		}
		
	}
	
	/**
	 * On the first touch of a stroke, index 0 gets the off-screen start, so after that call length
	 * is 2.
	 */
	public void putTouchPoint(float x, float y){
		//ボタンを押すを同義（１ポイント目）
		if(length==0){
			SetXYedge(0, x, y);
			length++;
		}
		
		//線の点を作る
		X[length]=x;
		Y[length]=y;
		length++;


		lastTouchTime=System.currentTimeMillis();

		// Slot 49 takes the end anchor, making 50 entries (0 to 49), which MakeTrain receives in
		// full.
		if(length>=49){
			//マックスまで書いた場合、線を作る
			
			//マックス＿最終はボタンを離す意味
			length=49;
			SetXYedge(length, x, y);
			length++;
			
			MakeTrain();
			
			//元の設定
			length=0;
			Col1=Globals.MakeLineColor360();
			Col2=Globals.MakeLineColor(Col1);
			p.setColor(Col2);
			
			lastTouchTime+=1000;//Timerに任せる
		}
	}
	
	
	
	//すべての列車を消す
	int clearIndex;
	/**
	 * Frees every slot and asks for the background lines to be rebuilt without them.
	 */
	public void TrainClear(){
		for(clearIndex=0;clearIndex<trains.length;clearIndex++){
			if(trains[clearIndex].isAlive){
				trains[clearIndex].isAlive=false;
			}
		}
		MakeLineFlag=true;
	}
	
	
	
	int makeIndex;
	/**
	 * Uses the first slot that is not alive; if every slot is busy the stroke is dropped. The
	 * background is still flagged for a rebuild.
	 */
	public void MakeTrain(){
		//線つくる
		if(length>=1){
			if(length>50)length=50;
			
			//空いてる場所に列車を作る
			for(makeIndex=0;makeIndex<trains.length;makeIndex++){
				if(!trains[makeIndex].isAlive){
					//列車を作る
					Globals.Log("Make["+makeIndex+"]");
					trains[makeIndex].make(con, length, X, Y, Col1, MyW, MyH);
					soundpoolplay(soundpoolSE_line, 1.0f, 1.0f, 1, 0, 1.0f);
					break;
				}
			}
			MakeLineFlag=true;
		}
	}
	
	
	
	
	
	
	int moveIndex,mcnt;
	
	/**
	 * Called every frame: it moves trains, may play sounds, rebuilds the background and closes a
	 * stroke that has timed out.
	 */
	public void moves(){
		nowtime = System.currentTimeMillis();
		
		//移動
		mcnt=0;
		for(moveIndex=0;moveIndex<trains.length;moveIndex++){
			if(trains[moveIndex].isAlive){
				mcnt+=trains[moveIndex].move();
				
				//音を鳴らしてみる
				if(lastTrainTime+15000<nowtime && trains[moveIndex].mkCount<50 && 0==Globals.RandomNum(30)){
					//15秒以上経過していたら
					soundpoolplay(soundpoolSE_train, 1.0f, 1.0f, 1, 0, 1.0f);
					lastTrainTime=nowtime;
				}
				// This check runs only inside the live-train loop, so it happens only while some
				// train is alive. The timestamp resets even when no sound is chosen.
				if(lastWhistleTime + 5000 < nowtime){
					//５秒以上経過していたら低確率で音を鳴らす
					
					lastWhistleTime=nowtime;
					
					if(0==Globals.RandomNum(5)){
						if(Globals.RandomTF()){
							soundpoolplay(soundpoolSE_whistle, 1.0f, 1.0f, 1, 0, 1.0f);
						}else{
							soundpoolplay(soundpoolSE_fumikiri, 1.0f, 1.0f, 1, 0, 1.0f);
						}
					}
				}

			}
		}
		//背景作り直し
		if(0<mcnt || MakeLineFlag){
			bg.MakeLineInit();
			Globals.Log("BG Change(End)!");
			for(moveIndex=0;moveIndex<trains.length;moveIndex++){
				if(trains[moveIndex].isAlive){
					bg.MakeLine(trains[moveIndex].Col,
							trains[moveIndex].X,trains[moveIndex].Y,trains[moveIndex].length,
							trains[moveIndex].X2,trains[moveIndex].Y2,trains[moveIndex].PointLength);

				}
			}
			bg.MakeLineEnd();
			MakeLineFlag=false;
		}
		
		
		
		//線を引くリバウンド
		//０より大きいとき
		if(0<length && lastTouchTime+700<nowtime){
			//終点
			//マックス＿最終はボタンを離す意味
			SetXYedge(length, X[length-1], Y[length-1]);
			length++;
			

			//線つくる
			MakeTrain();
			
			//元の設定
			length=0;
			Col1=Globals.MakeLineColor360();
			Col2=Globals.MakeLineColor(Col1);
			p.setColor(Col2);
				
		}		
	}
	
	
	
	
	
	
	
	
	
	
	
	int drawIndex,junctureIndex,pos,pos2,pos3;//ループ回数用

	int len,lenw2,lenh2;
	
	/**
	 * Drawn in order: background, then the coupler lines between each car's tail and the next
	 * car's head (skipped where either end is -1), then the cars, then the stroke in progress on
	 * top.
	 */
	public void draws(Canvas c){
		
		//背景描く
		bg.draw(c);

		//列車描く描く
		for(drawIndex=0;drawIndex<trains.length;drawIndex++){
			if(trains[drawIndex].isAlive){
				currentTrain=trains[drawIndex];
				
				// Spacing between neighbouring car centres, counted in resampled path steps.
				len=currentTrain.TrainLen+currentTrain.TrainSpace;
				lenw2=currentTrain.TrainWlen2;
				lenh2=currentTrain.TrainHlen2;
				pos=currentTrain.mkCount;
				pos2 = pos - len;
				pos3 = pos - len*2;

				//連結器
				for(junctureIndex=0;junctureIndex<9;junctureIndex++){
				//アニエムーション中
				if(junctureIndex < currentTrain.TrainNum -1 &&
						//連結器ある場合
						(currentTrain.JunctureTailX[junctureIndex] != -1 &&
						 currentTrain.JunctureTailY[junctureIndex] != -1 &&
						 currentTrain.JunctureHeadX[junctureIndex+1] != -1 &&
						 currentTrain.JunctureHeadY[junctureIndex+1] != -1)
				&& junctureIndex<currentTrain.TrainNum){
				
					//連結器線
					c.drawLine(
							currentTrain.JunctureTailX[junctureIndex],
							currentTrain.JunctureTailY[junctureIndex],
							currentTrain.JunctureHeadX[junctureIndex+1],
							currentTrain.JunctureHeadY[junctureIndex+1],
							pTrain
							);
				}
				}
				
				//列車の書き込み
				for(junctureIndex=0;junctureIndex<currentTrain.TrainNum;junctureIndex++){
					//位置の設定
					pos=currentTrain.mkCount - (currentTrain.TrainLen+currentTrain.TrainSpace)*junctureIndex;

					// Car i is centred len*i steps behind mkCount; cars that have not yet entered
					// the path are skipped.
					if(pos>=0){
					//save
					c.save();

					//移動後の位置でセットする
					bmpTrain[currentTrain.TrainType].rTrainDst.offsetTo(
							currentTrain.X2[pos]-lenw2,
							currentTrain.Y2[pos]-lenh2
					);
					//回転seet
					c.rotate(
							currentTrain.degree[junctureIndex],
							currentTrain.X2[pos], currentTrain.Y2[pos]
					);
					//画像描画
					c.drawBitmap(
							bmpTrain[currentTrain.TrainType].bTrain[currentTrain.trainNumPos[junctureIndex]],
							bmpTrain[currentTrain.TrainType].rTrainSrc,
							bmpTrain[currentTrain.TrainType].rTrainDst,
							null
					);					
					//restore
					c.restore();

					}
				}
			}
		}
		
		
		
		//描く
		bkX=-1;bkY=-1;

		p.setColor(Col2);
		// Starts at index 1, so the off-screen start point is not drawn; bkX of -1 marks that no
		// previous point exists yet.
		for(drawIndex=1;drawIndex<length;drawIndex++){
			//直線書き
			if(bkX!=-1 && bkX!=-1){
				c.drawLine(bkX, bkY, (int)(X[drawIndex]),(int)(Y[drawIndex]), p);
			}
			bkX=(int)(X[drawIndex]);
			bkY=(int)(Y[drawIndex]);				
		}
	}
		
		
}
