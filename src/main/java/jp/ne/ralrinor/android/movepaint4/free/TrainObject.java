/*
 * Holds one train's path and animation state, and TrainController reads its fields directly. make
 * copies a stroke, picks a random allowed train type and resamples the path into X2/Y2 through
 * Globals. Each move() call advances mkCount along those points and computes every car's heading
 * and coupler end points. After the path ends it restarts, and on the fifth end it frees the slot.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.content.Context;

public class TrainObject{

	int bsmode;
	float bsmodeF;
	
	//線を引く終点の設定
	float[] X=new float[50];
	float[] Y=new float[50];
	/**
	 * Resampled path points, indexed by path step; set to null when the train is freed.
	 */
	short[] X2=null;
	short[] Y2=null;
	int PointLength;
	int length;

	//描く線の色
	int Col;
	int TrainType;

	int TrainNum;
	int TrainLen;
	int TrainSpace;
	int TrainWlen2;
	int TrainHlen2;
	/**
	 * Index in X2/Y2 of the lead car's centre.
	 */
	int mkCount;

	int loopCnt;
	int partIndex,tmp;
	/**
	 * Maps each car position to a bitmap frame index; up to 9 cars.
	 */
	int trainNumPos[]=new int[9];
	float degree[]=new float[9];

	//Jucture接合部分
	int[] JunctureHeadX=new int[9];
	int[] JunctureHeadY=new int[9];
	int[] JunctureTailX=new int[9];
	int[] JunctureTailY=new int[9];

	
	//Aliveかどうか
	boolean isAlive=false;

	
	public TrainObject(int _bsmode,float _bsmodeF){
		bsmode=_bsmode;
		bsmodeF=_bsmodeF;
		for(int i=0;i<trainNumPos.length;i++){trainNumPos[i]=0;}
	}
	public void setbsMode(int mode,float size,int W){
		bsmode=mode;
		bsmodeF=size;
		setTrainSize(W);
	}

	
	/**
	 * In normal mode car i uses frame i, and in big mode the frames come from the
	 * _TrainType_BmpBig table. TrainLen uses the same W/6*size formula as the controller's bitmap
	 * width.
	 */
	private void setTrainSize(int W){
		//長さと連結せっていはここで行う
		//モード毎の連結の設定
		if(bsmode==0){
			//通常版
			TrainNum=Globals._TrainType_Bmp[TrainType].length;
			for(int i=0;i<TrainNum;i++){
				trainNumPos[i]=i;
			}
		}else{
			//BigMode
			TrainNum=Globals._TrainType_BmpBig[TrainType].length;
			for(int i=0;i<TrainNum;i++){
				trainNumPos[i]=Globals._TrainType_BmpBig[TrainType][i];
			}
		}

		TrainLen=(int)(W/6f*bsmodeF);
		TrainSpace=(int)(Globals._TrainSpace*bsmodeF);//空け
		TrainWlen2=TrainLen/2;
		TrainHlen2=(int)(TrainLen*Globals._TrainType_Height[TrainType]/2);
	}
	
	
	
	public void make(Context con,
			int _len,float[] _X,float[] _Y,int _Col,int W,int H){
		
		//長さ等を設定
		length=_len;
		Col=Globals.MakeLineColor2(_Col);//ちょっと明るめにする
		Globals.MyCpy(_X, 0, X, 0, length);
		Globals.MyCpy(_Y, 0, Y, 0, length);

		
		loopCnt=0;

		//現在作っていいものの列車をGets
		int[] OkTrains=GlobalsRewards.makeNowOkObject(con);
		// If no type is allowed, isAlive stays false, so the slot stays free for the next stroke.
		if(0!=OkTrains.length){
			//作れる場合
			TrainType=OkTrains[Globals.RandomNum(OkTrains.length)];
	
			setTrainSize(W);//長さと連結せっていはここで必要（ＢＳモード取ってくる）
			mkCount=0;
			
			//Point数の取得
			PointLength=Globals.GetLineNum(length,X,Y);
			Globals.Log("Line Point Length="+PointLength);
			X2=new short[PointLength];
			Y2=new short[PointLength];
	
			//Pointの取得
			PointLength=Globals.SetLineNum(length,X,Y,X2,Y2);
			
			Globals.Log("Make Type="+TrainType);
			
			isAlive=true;
		}
	}
	
	
	
	
	
	
	
	
	

	/**
	 * Returns 1 only on the call that frees the train, so the controller knows to rebuild the
	 * background.
	 */
	public int move(){
		mkCount+=Globals._TrainType_AddCount[TrainType];
		if(mkCount<PointLength){

			//列車の個々の角度
			for(partIndex=0;partIndex<TrainNum;partIndex++){
				//位置の設定（一時的）
				tmp=mkCount - (TrainLen+TrainSpace)*partIndex;

				// A car's heading comes from the point half a car length behind it; a car that is
				// not that far along faces 0 degrees.
				if(tmp<=TrainWlen2){
					degree[partIndex]=0;
				}else{
					degree[partIndex]=Globals.getDeg(
							X2[tmp]-X2[tmp-TrainWlen2],
							Y2[tmp]-Y2[tmp-TrainWlen2]);
				}
			}
			
			
			//パーツ後方の角からJuctureを設定
			for(partIndex=0;partIndex<TrainNum;partIndex++){
				tmp=mkCount - (TrainLen+TrainSpace)*partIndex;
				//Juncture
				JunctureHeadX[partIndex]=(tmp < 0 ? -1 :
					(short)(X2[tmp]+Math.cos(degree[partIndex]/180.0f*Globals._PI)*TrainWlen2));
				JunctureHeadY[partIndex]=(tmp < 0 ? -1 :
					(short)(Y2[tmp]+Math.sin(degree[partIndex]/180.0f*Globals._PI)*TrainWlen2));
				JunctureTailX[partIndex]=(tmp < 0 ? -1 :
					(short)(X2[tmp]-Math.cos(degree[partIndex]/180.0f*Globals._PI)*TrainWlen2));
				JunctureTailY[partIndex]=(tmp < 0 ? -1 :
					(short)(Y2[tmp]-Math.sin(degree[partIndex]/180.0f*Globals._PI)*TrainWlen2));
			}
			
			return 0;
		}else{
			//最後まで行ってしまった場合
			loopCnt++;
			if(loopCnt>=5){
				isAlive=false;
				X2=null;
				Y2=null;
				return 1;
			}else{
				mkCount=0;
				return 0;
			}
		}
	}
}
