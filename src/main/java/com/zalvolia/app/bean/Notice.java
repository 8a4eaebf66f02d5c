package com.zalvolia.app.bean;

import java.io.Serializable;

//通知信息: 待审核的申请数

public class Notice implements Serializable {
	private int reviewCount;
}
