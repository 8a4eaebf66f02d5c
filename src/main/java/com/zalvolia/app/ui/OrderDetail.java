/*
 * Shows one order's details on a screen opened with an order id, a goods type code, a goods type
 * name and a product name passed as intent extras. onCreate reads those extras and then calls
 * initView before initData; initData writes into the views that initView binds, so this order must
 * hold. initData picks a table name from the goods type code and fetches the order through the
 * application context. When an order comes back, it copies the order's fields into the text views.
 */
package com.zalvolia.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.app.bean.Order;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

public class OrderDetail extends  BaseActivity {
	private String orderId="";
	private String goodsType;
	private String goodsTypeName;
	private String productName;
	private TextView txtProductName;
	private TextView txtOrderId;
	private TextView txtOrderCount;
	private TextView txtOrderType;
	private TextView txtOrderStatus;
	private TextView txtOrderReveive;
	private TextView txtOrderPhone;
	private TextView txtOrderAddress;
	private TextView txtOrderScore;
	private TextView txtOrderTime;
	private LinearLayout expresscompanyLayout;
	private LinearLayout expressnumberLayout;
	private TextView txtExpressCompany;
	private TextView txtExpressNumber;
	private String table;
	private ImageView imgBack;
	private AppContext appContext;
	private Order order;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		orderId = getIntent().getStringExtra("orderId");
		goodsType = getIntent().getStringExtra("goodsType");
		goodsTypeName  = getIntent().getStringExtra("goodsTypeName");
		productName = getIntent().getStringExtra("productName");
		
		// The application object is cast to AppContext, which serves the order lookup in initData.
		appContext = (AppContext)getApplication();
		initView();
		initData();
		
		
	}
	
	private void initView(){
		imgBack = (ImageView)this.findViewById(R.id.head_ic_back);
		imgBack.setOnClickListener(UIHelper.finish(this));
		txtProductName = (TextView)this.findViewById(R.id.txt_order_name);
		txtOrderId = (TextView)this.findViewById(R.id.txt_order_ID);
		txtOrderCount = (TextView)this.findViewById(R.id.txt_order_count);
		txtOrderType = (TextView)this.findViewById(R.id.txt_order_type);
		txtOrderStatus = (TextView)this.findViewById(R.id.txt_order_status);
		txtOrderReveive = (TextView)this.findViewById(R.id.txt_order_receive);
		txtOrderPhone = (TextView)this.findViewById(R.id.txt_order_phone);
		txtOrderAddress = (TextView)this.findViewById(R.id.txt_order_address);
		txtOrderScore  = (TextView)this.findViewById(R.id.txt_order_score);
		txtOrderTime = (TextView)this.findViewById(R.id.txt_order_time);
		txtExpressCompany = (TextView)this.findViewById(R.id.txt_order_expresscompany);
		txtExpressNumber = (TextView)this.findViewById(R.id.txt_order_expressnumber);
		expresscompanyLayout = (LinearLayout)this.findViewById(R.id.expresscompanyLayout);
		expressnumberLayout = (LinearLayout)this.findViewById(R.id.expressnumberLayout);
	}
	
	private void initData(){
		try {
			// Codes 1 and 3 both map to goods_prize and code 2 maps to goods_free; any other code
			// leaves table unset for the lookup below. Trimming lets a value such as " 2 " still
			// match.
			if(goodsType.trim().equals("1")) table="goods_prize"; 
			if(goodsType.trim().equals("2")) table="goods_free"; 
			if(goodsType.trim().equals("3")) table="goods_prize";
			// The views are filled only when the lookup returns an order; a null result leaves
			// them with their layout text.
			order = appContext.getOrderById(orderId,table, false);
			if(order!=null){
				Log.i("产品名称",""+productName);
				// The fetched name wins; the product name from the intent is used only when the
				// order has none.
				txtProductName.setText(order.getName()!=null?order.getName():productName);
				txtOrderId.setText(order.getOrderid());
				txtOrderCount.setText(order.getAmount());
				txtOrderType.setText(goodsTypeName);
				txtOrderReveive.setText(order.getReceiver());
				txtOrderPhone.setText(order.getPhone());
				txtOrderAddress.setText(order.getAddress());
				txtOrderScore.setText(String.valueOf(order.getPoint()));
				txtOrderTime.setText(order.getOrdertime());
				
				//状态为0时未发货，否则已发货并显示快递信息
				if(order.getStatus().trim().replace("\"", "").equals("0")){
					txtOrderStatus.setText("未发货");
				}else{
					txtOrderStatus.setText("已发货");
					// The express rows are only ever made visible here; nothing in this class
					// hides them, so the layout decides how they look for an unshipped order.
					expresscompanyLayout.setVisibility(View.VISIBLE);
					expressnumberLayout.setVisibility(View.VISIBLE);
					// A missing express company or number shows as empty text rather than passing
					// null to the view.
					txtExpressCompany.setText(order.getExpresscompany()!=null?order.getExpresscompany():"");
					txtExpressNumber.setText(order.getExpressnumber()!=null?order.getExpressnumber():"");
				}
				
			}
		} catch (NumberFormatException e) {
			// A malformed number is only logged, and the views keep their layout defaults.
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
			// Besides printing the stack trace, the exception builds a toast that shows the
			// failure to the user.
			e.makeToast(this);
		}
	}
}
