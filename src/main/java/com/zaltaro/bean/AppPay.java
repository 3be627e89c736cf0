/*
 * Carries one payment order between components as a Parcelable: amount, kind, method, points,
 * shop, description, bill number and a message description. Pay method codes from PayMethod are
 * indexes into CHANNEL_NAME, which gives a display name. writeToParcel and CREATOR read and write
 * the same sequence, three ints followed by five strings. Any added field must go into both at the
 * same position, or every later value would be read into the wrong field.
 */
package com.zaltaro.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppPay implements Parcelable {
    private int amount = 0;
    private int kindID = 0;
    private String desc;
    private String pointNum;
    private String shopID;
    private int payMethod;
    
    private static final String GAME_NAME = "赢话费斗地主";

	/**
	 * Indexed directly by payMethod. Index 0 is a placeholder and the 13 entries cover codes 0 to
	 * 12.
	 */
	public static final String[] CHANNEL_NAME = { "占0位", "短信", "短信", "支付宝",
			"网银", "微信", "微信扫码", "支付宝扫码", "网银", "微信", "支付宝", "", "" };

	/**
	 * There is no constant for code 5, although CHANNEL_NAME has an entry at that index.
	 */
	public static class PayMethod {
		public static final int LETU = 1;
		public static final int SIKAI = 2;
		public static final int ALIPAY = 3;
		public static final int UNIONPAY = 4;
		public static final int WECHATPAY_QR = 6;
		public static final int ALIPAY_QR = 7;
		public static final int UNIONPAY_SFT = 8;
		public static final int WECHATPAY = 9;
		public static final int XQTALIPAY = 10;
	}

    private String billNo;

    private String desc4Msg;

	public String getDesc4Msg() {
		return desc4Msg;
	}

	public void setDesc4Msg(String desc4Msg) {
		this.desc4Msg = desc4Msg;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * For example, payMethod 3 (ALIPAY) returns CHANNEL_NAME[3]. A negative code or one above 12
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getPayMethodName() {
        return CHANNEL_NAME[payMethod];
    }

    public int getKindID() {
        return kindID;
    }

    public void setKindID(int kindID) {
        this.kindID = kindID;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPointNum() {
        return pointNum;
    }

    public void setPointNum(String pointNum) {
        this.pointNum = pointNum;
    }

    public String getShopID() {
        return shopID;
    }

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public String getDesc() {
        return desc;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is amount, kindID, payMethod, pointNum, shopID, desc, billNo, desc4Msg, and
     * createFromParcel must match it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(amount);
        parcel.writeInt(kindID);
        parcel.writeInt(payMethod);
        parcel.writeString(pointNum);
        parcel.writeString(shopID);
        parcel.writeString(desc);
        parcel.writeString(billNo);
        parcel.writeString(desc4Msg);
        
    }

    /**
     * Rebuilds the object by writing straight into its private fields in the same order used by
     * writeToParcel.
     */
    public static final Parcelable.Creator<AppPay> CREATOR = new Parcelable.Creator<AppPay>() {
        @Override
        public AppPay createFromParcel(Parcel parcel) {
            AppPay pay = new AppPay();
            pay.amount = parcel.readInt();
            pay.kindID = parcel.readInt();
            pay.payMethod = parcel.readInt();
            pay.pointNum = parcel.readString();
            pay.shopID = parcel.readString();
            pay.desc = parcel.readString();
            pay.billNo = parcel.readString();
            pay.desc4Msg = parcel.readString();
            return pay;
        }

        @Override
        public AppPay[] newArray(int i) {
            return new AppPay[i];
        }
    };

    @Override
    public String toString() {
        return "amount=" + amount + ", kindID=" + kindID + ", desc=" + desc + ", pointNum=" + pointNum + ", shopID=" + shopID + ", payMethod=" + payMethod+",billno="+billNo;
    }
}
