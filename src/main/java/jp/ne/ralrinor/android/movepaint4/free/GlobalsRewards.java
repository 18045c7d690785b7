/*
 * Keeps one int flag per train type in the default SharedPreferences, under one of two key
 * families chosen by train number. Base keys default to 1 and add keys default to 0.
 * makeNowOkObject reads these flags to list the train types whose flag is exactly 1. The remaining
 * tables hold image resources for the Japanese and English reward screens, the point cost of each
 * purchasable train, and maps from image order to train type number.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// リワード用定義変数
public class GlobalsRewards {
	public static final String _RWD_AppID = "YOUR_REWARD_APP_ID";
	public static final String _RWD_secretKey = "YOUR_REWARD_SECRET_KEY";

	public static void MyLog(String txt) {
	}

	/**
	 * %d is filled with the train type number, for example MP4_ADD_TRAIN14.
	 */
	public static final String _RWD_SP_BASE_TRAIN = "MP4_BASE_TRAIN%d";
	public static final String _RWD_SP_ADD_TRAIN = "MP4_ADD_TRAIN%d";
	public static final int _RWD_BASE_TRAIN_NUM = 13;
	public static final int _RWD_ADD_TRAIN_NUM = 8;
	public static final long _WaitTime = 1500;
	public static final int _ReTryError = 3;

	public static int rewardsGetTrain(Context con, int num)
	{
		// Numbers 13 to 20 and any negative number use the add key with default 0; all others,
		// including 21 to 23, use the base key with default 1. Example: num 5 reads
		// MP4_BASE_TRAIN5, which is 1 when unset, while num 14 reads MP4_ADD_TRAIN14, which is 0
		// when unset.
		if(num < 0 || (num >= _RWD_BASE_TRAIN_NUM && num < _RWD_BASE_TRAIN_NUM + _RWD_ADD_TRAIN_NUM)) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( con.getApplicationContext() );
			return pref.getInt(String.format(_RWD_SP_ADD_TRAIN, num), 0x0);
		} else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( con.getApplicationContext() );
			return pref.getInt(String.format(_RWD_SP_BASE_TRAIN, num), 0x1);
		}
	}

	public static void rewardsPutTrain(Context con, int num, int flag)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( con.getApplicationContext() );
		SharedPreferences.Editor Ed = pref.edit();
		// Must split the numbers exactly as rewardsGetTrain does, so that a write lands on the key
		// that is read later.
		if(num < 0 || (num >= _RWD_BASE_TRAIN_NUM && num < _RWD_BASE_TRAIN_NUM + _RWD_ADD_TRAIN_NUM))
			Ed.putInt( String.format(_RWD_SP_ADD_TRAIN, num), flag);
		else
			Ed.putInt( String.format(_RWD_SP_BASE_TRAIN, num), flag);
		Ed.commit();
	}

	/**
	 * First counts the flags equal to 1 so the result can be sized exactly, then fills it in
	 * ascending train order. If no flag is 1, the result is an empty array; each flag is read once
	 * per pass.
	 */
	public static int[] makeNowOkObject(Context con) {
		int len=0;
		for(int i=0;i<Globals._TrainType_Bmp.length;i++)
			if(rewardsGetTrain(con,i) == 1)
				len++;
		int pos = 0;
		final int[] nowObj = new int[len];
		for(int i=0;i<Globals._TrainType_Bmp.length;i++)
			if(rewardsGetTrain(con,i) == 1)
				nowObj[pos++] = i;
		return nowObj;
	}

	// リワード画像（ページごと）
	public static final int[][] RwdImgsJp = {
		new int[0]	// 0スペース

		// １ページ目
		,{R.drawable.jp_title01
		,R.drawable.jp_btn01_05
		,R.drawable.jp_btn01_01
		,R.drawable.jp_btn01_02
		,R.drawable.jp_btn01_03
		,R.drawable.jp_btn01_04
		,R.drawable.jp_btn01_06
		}

		// ２ページ目
		,{R.drawable.jp_title02
		,R.drawable.jp_img02_01
		,R.drawable.jp_img02_03
		,R.drawable.jp_img02_02
		,R.drawable.jp_btn02_01
		}

		// ３ページ目
		,{R.drawable.jp_title03
		}

		// ４ページ目
		,{R.drawable.jp_title04
		}

		// ５ページ目
		,{R.drawable.jp_title05
		,R.drawable.jp_foot05		// フッティング
		}
	};

	/**
	 * Laid out like RwdImgsJp: row 0 is empty so pages 1 to 5 index the table directly, and
	 * element 0 of each page is its title image.
	 */
	public static final int[][] RwdImgsEn = {
		new int[0]	// 0スペース

		// １ページ目
		,{R.drawable.en_title01
		,R.drawable.en_btn01_05
		,R.drawable.en_btn01_01
		,R.drawable.en_btn01_02
		,R.drawable.en_btn01_03
		,R.drawable.en_btn01_04
		,R.drawable.en_btn01_06
		}

		// ２ページ目
		,{R.drawable.en_title02
		,R.drawable.en_img02_01
		,R.drawable.en_img02_03
		,R.drawable.en_img02_02
		,R.drawable.en_btn02_01
		}

		// ３ページ目
		,{R.drawable.en_title03
		}

		// ４ページ目
		,{R.drawable.en_title04
		}

		// ５ページ目
		,{R.drawable.en_title05
		,R.drawable.en_foot05		// フッティング
		}
	};

	// 電車を購入する
	public static final int[][] _RWD_IMG_BUY_TRAINS =
		{
		 // 日本
		 {
		  R.drawable.jp_buy01
		  ,R.drawable.jp_buy02
		  ,R.drawable.jp_buy03
		  ,R.drawable.jp_buy04
		  ,R.drawable.jp_buy05
		  ,R.drawable.jp_buy06
		  ,R.drawable.jp_buy07
		  ,R.drawable.jp_buy08
		 }

		 // 海外
		 ,{
		  R.drawable.en_buy01
		  ,R.drawable.en_buy02
		  ,R.drawable.en_buy03
		  ,R.drawable.en_buy04
		  ,R.drawable.en_buy05
		  ,R.drawable.en_buy06
		  ,R.drawable.en_buy07
		  ,R.drawable.en_buy08
		  }
		};

	// ポイント．データテーブル
	public static final int[] _RWD_POINT_BUY_TRAINS = {
		1000
		,1000
		,1000
		,1000
		,800
		,800
		,600
		,400
	};
	/**
	 * Parallel to _RWD_POINT_BUY_TRAINS and the rows of _RWD_IMG_BUY_TRAINS: slot i costs the
	 * points at i and names the train type at i. Example: slot 3 costs 1000 and gives type 17. The
	 * types are 13 to 20, the add-key range of rewardsGetTrain.
	 */
	public static final int[] _RWD_IMG_BUY_TRAINS_TABLE = {
		13
		,14
		,15
		,17
		,16
		,18
		,19
		,20
	};

	// 電車選択
	public static final int[][] _RWD_IMG_SET_TRAINS =
		{
		 // 日本
		 {R.drawable.jp_sel01
		  ,R.drawable.jp_sel02
		  ,R.drawable.jp_sel03
		  ,R.drawable.jp_sel04
		  ,R.drawable.jp_sel05
		  ,R.drawable.jp_sel06
		  ,R.drawable.jp_sel07
		  ,R.drawable.jp_sel08
		  ,R.drawable.jp_sel09
		  ,R.drawable.jp_sel10
		  ,R.drawable.jp_sel11
		  ,R.drawable.jp_sel12
		  ,R.drawable.jp_sel13
		  ,R.drawable.jp_sel14
		  ,R.drawable.jp_sel15
		  ,R.drawable.jp_sel16
		  ,R.drawable.jp_sel17
		  ,R.drawable.jp_sel18
		  ,R.drawable.jp_sel19
		  ,R.drawable.jp_sel20
		  ,R.drawable.jp_sel21
		  ,R.drawable.jp_sel22
		  ,R.drawable.jp_sel23
		  ,R.drawable.jp_sel24
		 }

		 // 海外
		 ,{R.drawable.en_sel01
		  ,R.drawable.en_sel02
		  ,R.drawable.en_sel03
		  ,R.drawable.en_sel04
		  ,R.drawable.en_sel05
		  ,R.drawable.en_sel06
		  ,R.drawable.en_sel07
		  ,R.drawable.en_sel08
		  ,R.drawable.en_sel09
		  ,R.drawable.en_sel10
		  ,R.drawable.en_sel11
		  ,R.drawable.en_sel12
		  ,R.drawable.en_sel13
		  ,R.drawable.en_sel14
		  ,R.drawable.en_sel15
		  ,R.drawable.en_sel16
		  ,R.drawable.en_sel17
		  ,R.drawable.en_sel18
		  ,R.drawable.en_sel19
		  ,R.drawable.en_sel20
		  ,R.drawable.en_sel21
		  ,R.drawable.en_sel22
		  ,R.drawable.en_sel23
		  ,R.drawable.en_sel24
		 }
		};

	// 電車選択（選択画像の並び順 → 電車種類番号）
	public static final int[] _RWD_IMG_SET_TRAINS_TABLE = {
		13
		,14
		,15
		,17
		,16
		,18
		,19
		,20
		,0
		,2
		,4
		,5
		,12
		,8
		,9
		,10
		,11
		,3
		,1
		,7
		,6
		,21
		,22
		,23
	};

	/**
	 * Index 0 holds 0 rather than a resource, so only indexes 1 and 2 give images.
	 */
	public static final int[] _RWD_IMG_ONOFF = {
		0
		,R.drawable.btn_on
		,R.drawable.btn_off
	};


	// 追加するテープ状商品テーブル
	public static final int[][] _RWD_HANSOKU_BANNERE = {
		// 日本
		{
			R.drawable.jp_tbnr01	// 0 ドラゴンフェスタ
			,R.drawable.jp_tbnr02	// 1 神戸3から2
			,R.drawable.jp_tbnr03	// 2 水色三連
			,R.drawable.jp_tbnr04	// 3 オレンジライン
			,R.drawable.jp_tbnr05	// 4 五色三連
			,R.drawable.jp_tbnr06	// 5 古いクハ
			,R.drawable.jp_tbnr07	// 6 名古屋
			,R.drawable.jp_tbnr08	// 7 大阪環状線
		}

		// 外国
		,{
			R.drawable.en_tbnr01	// 0 震災慰問
			,R.drawable.en_tbnr02	// 1 神戸3から2
			,R.drawable.en_tbnr03	// 2 水色三連
			,R.drawable.en_tbnr04	// 3 オレンジライン
			,R.drawable.en_tbnr05	// 4 五色三連
			,R.drawable.en_tbnr06	// 5 古いクハ
			,R.drawable.en_tbnr07	// 6 名古屋
			,R.drawable.en_tbnr08	// 7 大阪環状線
		}
	};
}
