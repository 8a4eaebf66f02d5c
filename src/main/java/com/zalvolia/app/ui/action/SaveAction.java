/*
 * Publishes an activity from a form screen that shows the activity id and name from the launching
 * intent, today's date, and a three-option spinner whose position sets attribute and decides
 * whether the member row, the team row or neither is visible. initView starts two worker threads
 * that load the team members and the teams into fields. Tapping the member or team text opens a
 * popup of checkbox rows built from those fields. Confirming the popup joins the picked ids into
 * innerusers or joinorgids and the names into the text view. Submit hands these values to a worker
 * thread that calls ApiClient.submitAction, and a Handler reacts to the outcome on the UI thread.
 */
package com.zalvolia.app.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewCheckBoxTeamMemberAdapter;
import com.zalvolia.app.adapter.ListViewCheckBoxTeamMemberAdapter.ViewHolder;
import com.zalvolia.app.adapter.ListViewCheckBoxTeamSelectAdapter;
import com.zalvolia.app.adapter.ListViewCheckBoxTeamSelectAdapter.ViewHolderTeam;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.widget.ShowPopupWindow;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 项目发布的实现类
 */
public class SaveAction extends BaseActivity{

	/**
	 * Application object cast to AppContext; it supplies the login uid for submit and the context
	 * for the spinner adapter, the toasts and the team request.
	 */
	private AppContext appContext;
	
	private TextView actionIdTextView;
	
	private TextView submitTimeTextView;
	
	private TextView memberTextView;
	
	private TextView teamTextView;
	
	private TableRow teamRow;
	
	private TableRow memberRow;
	
	private Spinner teamSpinner;
	
	private Button submitButton;
	
	private ListView popListView;
	
	private Button cencelButton;
	
	private Button sureButton;
	
	/**
	 * Spinner labels; their order fixes which position maps to which attribute value.
	 */
	private List<String> list = new ArrayList<String>();
	
	/**
	 * Ids of the picked members in tap order, kept index-aligned with memberNameList.
	 */
	private List<String> memberList = new ArrayList<String>();
	
	/**
	 * These are team ids, kept in step with teamNameList.
	 */
	private List<String> teamIdList = new ArrayList<String>();
	
	private List<String> memberNameList = new ArrayList<String>();
	
	/**
	 * Names of the picked teams, index-aligned with teamIdList.
	 */
	private List<String> teamNameList = new ArrayList<String>();
	
	private ArrayAdapter<String> adapter;
	
	private LayoutInflater inflater;
	
	/**
	 * Comma-separated team ids, rebuilt on each confirm of the team popup; it is sent as it stands
	 * on submit, so it is empty if no team was confirmed.
	 */
	private String joinorgids = "";
	
	/**
	 * Comma-separated member ids, rebuilt on each confirm of the member popup and sent as it
	 * stands on submit.
	 */
	private String innerusers = "";
	
	/**
	 * Holds "0", "1" or "2" from the spinner position, and stays null until the spinner listener
	 * runs.
	 */
	private String attribute;
	
	/**
	 * The popup most recently opened; each open replaces it, and every dismiss in this class acts
	 * on it.
	 */
	private ShowPopupWindow smPw;
	
	/**
	 * Id of the member last checked, copied into memberList in the same step.
	 */
	private String memberId = "";
	
	private String memberName = "";
	
	/**
	 * Id of the team last checked, copied into teamIdList in the same step.
	 */
	private String teamId = "";
	
	private String teamName = "";
	
	/**
	 * Replaced by the worker thread in getTeamMemberList; until that thread finishes, the member
	 * popup is built on this empty list.
	 */
	private List<UserInfo> teamMemberList =  new ArrayList<UserInfo>();
	
	/**
	 * Assigned by the worker thread in getTeamList and null until then.
	 */
	private TeamList teamList;
	
	private ListViewCheckBoxTeamMemberAdapter boxTeamMemberAdapter;
	
	private ListViewCheckBoxTeamSelectAdapter boxTeamSelectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up views by id; the
		// listeners below are attached afterwards because they use the fields that initView fills.
		setContentView(R.layout.save_action_layout);
		appContext = (AppContext) getApplication();
		inflater = LayoutInflater.from(this);
		initView();
		teamSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight to attribute; for example, position 1 sets "1", hides the
				// member row and shows the team row.
				switch (position) {
				case 0:
					attribute = "0";
					memberRow.setVisibility(View.VISIBLE);
					teamRow.setVisibility(View.GONE);
					break;
				case 1:
					attribute = "1";
					memberRow.setVisibility(View.GONE);
					teamRow.setVisibility(View.VISIBLE);
					break;
				case 2:
					attribute = "2";
					memberRow.setVisibility(View.GONE);
					teamRow.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// No selection is handled the same way as position 0.
				attribute = "0";
				memberRow.setVisibility(View.VISIBLE);
				teamRow.setVisibility(View.GONE);
			}
		});
		
		memberTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showPopupWindow creates the popup whose content view ShowPopupWindow.initView()
				// returns, so it must run before the popup content is filled.
				showPopupWindow();
				showMemberPopupView();
			}
		});
		
		teamTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup has to exist before showTeamPopupView asks ShowPopupWindow for its
				// content view.
				showPopupWindow();
				showTeamPopupView();
			}
		});
		
		submitButton.setOnClickListener(new OnClickListener() {
			
			// The submit time is read from the date text view, and the uid is the logged-in
			// user's.
			@Override
			public void onClick(View v) {
				/**
				 * 发布活动的方法
				 */
				submitAction(getIntent().getStringExtra("actionid"), submitTimeTextView.getText().toString(), "1", attribute, String.valueOf(appContext.getLoginUid()), joinorgids, innerusers, getIntent().getStringExtra("orgid"));
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		actionIdTextView = (TextView) findViewById(R.id.action_id);
		submitTimeTextView = (TextView) findViewById(R.id.action_issue_time);
		memberTextView = (TextView) findViewById(R.id.action_team_member);
		teamTextView = (TextView) findViewById(R.id.action_team_select);
		teamRow = (TableRow) findViewById(R.id.row_team_select);
		memberRow = (TableRow) findViewById(R.id.row_team_member);
		teamSpinner = (Spinner) findViewById(R.id.action_attribute);
		submitButton = (Button) findViewById(R.id.action_submit);
		
		// Shows "actionid:actionName"; a missing extra shows as the text "null" through string
		// concatenation.
		actionIdTextView.setText(getIntent().getStringExtra("actionid") + ":" + getIntent().getStringExtra("actionName"));
		
		//获取系统当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");    
        // Formats today as a four-digit year, two-digit month and two-digit day joined by hyphens,
        // and that text is what submit sends as the issue time.
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间    
        String systemTimeStr = sdf.format(curDate);    
        submitTimeTextView.setText(systemTimeStr);
		
		
		// Positions 0, 1 and 2 here match the cases in the spinner listener.
		list.add("内部团队");
		list.add("友好团队");
		list.add("所有团队");
		//适配器
		adapter = new ArrayAdapter<String>(appContext, R.layout.spinner_single_item, R.id.spinner_item, list);
		//加载适配器
		teamSpinner.setAdapter(adapter);
		
		//获取小队成员
		getTeamMemberList(getIntent().getStringExtra("orgid"));
		//获取团队列表
		getTeamList();

	}
	
	
	/**
	 * 显示popwindow
	 */
	public void showPopupWindow(){
		// A new popup is created on each call; its item clicks only dismiss it.
		smPw = new ShowPopupWindow(SaveAction.this,itemsOnClick);
		View parent = findViewById(R.id.action_team_member);
		// Worked example: a 300px popup and a 200px anchor give an offset of 110, so the popup
		// shifts 110px left and its right edge ends 10px inside the anchor's right edge. Both
		// popups use the member text view as their anchor.
		int xoffInPixels = smPw.getWidth()-parent.getWidth() + 10;
		smPw.showAsDropDown(parent, -xoffInPixels, 0);
	}
	
	//为弹出窗口实现监听类  
    private OnClickListener  itemsOnClick = new OnClickListener(){  
        @Override  
        public void onClick(View v) {  
            smPw.dismiss();  
        }

		
    };
    
    /**
     * 团队成员pop填充数据
     */
    private void showMemberPopupView(){
    	// The content view comes from the popup that showPopupWindow has just created.
    	View view = ShowPopupWindow.initView();
    	cencelButton = (Button) view.findViewById(R.id.pop_cencel);
		sureButton = (Button) view.findViewById(R.id.pop_sure);
		popListView = (ListView) view.findViewById(R.id.pop_list);
		
		// The adapter wraps whatever list teamMemberList holds at this moment.
		boxTeamMemberAdapter = new ListViewCheckBoxTeamMemberAdapter(teamMemberList, SaveAction.this);
		popListView.setAdapter(boxTeamMemberAdapter);
		// The new adapter shows every box unchecked, so the picks start again.
		memberList.clear();
		memberNameList.clear();
		
		cencelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				smPw.dismiss();
			}
		});
		sureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Worked example: if members A and B with ids 5 and 7 are picked, the text becomes
				// "A,B" and innerusers becomes "5,7"; if none are picked, both are cleared and the
				// popup closes.
				memberTextView.setText("");
				String member = "";
				innerusers = "";
				if(memberNameList.size() > 0){
					// memberList and memberNameList are changed together on every row tap, so the
					// same index refers to the same entry in both.
					for (int i = 0; i < memberNameList.size(); i++) {
						member = member + memberNameList.get(i) + ",";
						innerusers =innerusers + memberList.get(i) + ",";
					}
					// Drops the trailing comma that the loop leaves behind.
					innerusers = innerusers.subSequence(0, innerusers.length() - 1).toString();
					memberTextView.setText(member.subSequence(0, member.length() - 1).toString());
					smPw.dismiss();
				}else{
					smPw.dismiss();
				}
			}
		});
		
		popListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's holder comes from the tag the adapter set. The toggled state is
				// written into the adapter's selection map under the row position so that a
				// redrawn row keeps its check.
				ViewHolder holder = (ViewHolder) arg1.getTag();
				holder.checkBox.toggle();
				ListViewCheckBoxTeamMemberAdapter.getIsSelected().put(arg2, holder.checkBox.isChecked());
				
				if(holder.checkBox.isChecked()){
					// Checking a row appends its id and name, so both lists grow at the same
					// index.
					memberId = String.valueOf(teamMemberList.get(arg2).getId());
					memberName = teamMemberList.get(arg2).getText().toString();
					boxTeamMemberAdapter.notifyDataSetChanged();
					memberList.add(memberId);
					memberNameList.add(memberName);
				} else {
					// Unchecking finds the id's first index in memberList and removes that index
					// from both lists, which keeps them aligned.
					int at = memberList.indexOf(String.valueOf(teamMemberList.get(arg2).getId()));
					memberList.remove(at);
					memberNameList.remove(at);
				}
				
			}
		});
    }
    
    
    /**
     * 显示团队popwindow
     */
    private void showTeamPopupView(){
    	// Builds the team popup in the same way as the member popup, with its own id and name
    	// lists.
    	View view = ShowPopupWindow.initView();
    	cencelButton = (Button) view.findViewById(R.id.pop_cencel);
		sureButton = (Button) view.findViewById(R.id.pop_sure);
		popListView = (ListView) view.findViewById(R.id.pop_list);
		
		// teamList stays null until getTeamList's worker thread assigns the result, so until then the
		// popup lists no team.
		boxTeamSelectAdapter = new ListViewCheckBoxTeamSelectAdapter(teamList == null ? new ArrayList<Team>() : teamList.getTeamlist(), SaveAction.this);
		popListView.setAdapter(boxTeamSelectAdapter);
		teamIdList.clear();
		teamNameList.clear();
		
		cencelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				smPw.dismiss();
			}
		});
		
		sureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds joinorgids and the shown names in the same way as the member confirm,
				// dropping the trailing comma from each.
				teamTextView.setText("");
				String teamname = "";
				joinorgids = "";
				if(teamIdList.size() > 0){
					for (int i = 0; i < teamIdList.size(); i++) {
						teamname = teamname + teamNameList.get(i) + ",";
						joinorgids = joinorgids + teamIdList.get(i) + ",";
					}
					joinorgids = joinorgids.subSequence(0, joinorgids.length() - 1).toString();
					teamTextView.setText(teamname.subSequence(0, teamname.length() - 1).toString());
					smPw.dismiss();
				}else{
					smPw.dismiss();
				}
			}
		});
		
		popListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The toggle and the write to the selection map mirror the member list, using the
				// team adapter's holder and map.
				ViewHolderTeam holderteam = (ViewHolderTeam) arg1.getTag();
				holderteam.checkBox.toggle();
				ListViewCheckBoxTeamSelectAdapter.getIsSelected().put(arg2, holderteam.checkBox.isChecked());
			
				if(holderteam.checkBox.isChecked()){
					// This reads teamList directly, and rows can only exist here if teamList was
					// non-null when the adapter was built.
					teamId = String.valueOf(teamList.getTeamlist().get(arg2).getId());
					teamName = teamList.getTeamlist().get(arg2).getName().toString();
					boxTeamSelectAdapter.notifyDataSetChanged();
					teamIdList.add(teamId);
					teamNameList.add(teamName);
				} else {
					int at = teamIdList.indexOf(String.valueOf(teamList.getTeamlist().get(arg2).getId()));
					teamIdList.remove(at);
					teamNameList.remove(at);
				}
			}
		});
    }
    
    
    /**
     * 发布活动的方法
     * @param attribute
     * @param joinorgids
     * @param innerusers
     */
    private void submitAction(final String actid,final String issuetime,final String isapp,final String attribute,final String id,final String joinorgids,final String innerusers,final String orgId){
    	// The Handler is created on the UI thread, so handleMessage runs there. Code 1 shows a
    	// toast, opens MainActivity and finishes this screen; code 0 shows the server's message;
    	// code -1 shows the exception's toast.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ToastUtil.show(appContext, "活动发布成功！！");
					Intent intent = new Intent(SaveAction.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else if (msg.what == 0) {
					Entity entity = (Entity)msg.obj;
					ToastUtil.show(appContext, entity.getMessage().toString());
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(SaveAction.this);
				}
			};
		};
		// The network call runs off the UI thread, and its result returns only through the
		// handler.
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// The action id and org id sent are read from the intent, and isapp is sent as
					// "1".
					Entity entity = ApiClient.submitAction(getIntent().getStringExtra("actionid"), issuetime, "1", attribute, id, joinorgids, innerusers, getIntent().getStringExtra("orgid"));
					
					// Success is decided by an exact match on the returned message text; any other
					// message goes to code 0 along with the entity.
					if (entity.getMessage().equals("活动发布成功")) {
						msg.what = 1;
						msg.obj = entity;
					} else {
						msg.what = 0;
						msg.obj = entity;
					}
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				} 
			};
		}.start();
    }
    
    
    /**
     * 获取小队人员列表的方法
     */
    private void getTeamMemberList(final String orgid){
    	// Both branches of this handler are empty, so the result is used only through the
    	// teamMemberList field.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					
				} else if (msg.what == 0) {
					
				}
			};
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// On AppException no message is sent and teamMemberList keeps its earlier
					// value.
					teamMemberList = ApiClient.getTeamMemberList(orgid);
					if(teamMemberList != null){
						msg.what = 1;
						msg.obj = teamMemberList;
					}else{
						msg.what = 0;
					}
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
				} 
			};
		}.start();
    }
    
    
    /**
     * 获取团队列表的方法
     */
    private void getTeamList(){
    	// Only the teamList field carries the result onward; this handler does nothing with it
    	// that other code can see.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Team> list = teamList.getTeamlist();
				} else if (msg.what == 0) {
					
				}
			};
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// The result replaces teamList, which showTeamPopupView reads. On AppException
					// nothing is sent and teamList stays as it was.
					teamList = ApiClient.getTeamList(appContext, 0, 0, 100, 0, null);
					if(teamList != null){
						msg.what = 1;
						msg.obj = teamList;
					}else{
						msg.what = 0;
					}
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
				} 
			};
		}.start();
    }
}
