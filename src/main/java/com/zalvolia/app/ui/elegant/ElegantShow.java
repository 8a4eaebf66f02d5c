/*
 * Hosts a screen whose single container holds either the person or team news fragment, switched by
 * two footer buttons. It can instead hold a top-person or top-team ranking, chosen by the intent
 * extra "top". onCreate calls initButton and initFragment, and both read "top" to pick the
 * selected tab and the first fragment. The title is set from the same extra. Later clicks go to
 * onClick, which replaces the fragment in the container, resets the title and moves the selection
 * between the two buttons.
 */
package com.zalvolia.app.ui.elegant;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.xcvolunteermobile.R;

public class ElegantShow extends BaseActivity implements View.OnClickListener {
    private Button elPersonButton,elTeamButton;
    private TextView txttitle;
    private ElegantPersonFragment elegantPersonFragment;
    private ElegantTeamFragment elegantTeamFragment;
    private TopPersonFragment topPersonFragment;
    private TopTeamFragment topTeamFragment;
    private ImageView imBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elegant_show_layout);
        // commit only schedules the transaction, so the first fragment appears after onCreate has
        // finished.
        initButton();
        initFragment();
        imBack=(ImageView)findViewById(R.id.mine_back);
        imBack.setOnClickListener(UIHelper.finish(this));
        txttitle=(TextView)findViewById(R.id.main_head_title);
        // Sets the page title to the "style showcase" heading text, or to the ranking that "top" shows.
        String top = getIntent().getStringExtra("top");
        txttitle.setText("person".equals(top) ? "优秀志愿者" : "team".equals(top) ? "优秀团队" : "风采展示");
    }
    public void initButton(){
        elPersonButton=(Button)findViewById(R.id.footbar_person_elegant);
        elTeamButton=(Button)findViewById(R.id.footbar_team_elegant);
        // The person tab starts selected to match initFragment, which shows the person fragment
        // first; with "top" a ranking shows and neither tab is selected.
        elPersonButton.setSelected(getIntent().getStringExtra("top") == null);
        elPersonButton.setOnClickListener(this);
        elTeamButton.setOnClickListener(this);
    }
    public void initFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The person fragment is created even when a ranking is shown, so a later tap on the
        // person tab reuses this instance.
        elegantPersonFragment = new ElegantPersonFragment();
        // replace puts the first fragment into the container, and every onCreate builds a new
        // instance. The home entries' extra "top" ("person"/"team") shows that ranking first.
        String top = getIntent().getStringExtra("top");
        transaction.replace(R.id.id_content, "person".equals(top) ? (topPersonFragment = new TopPersonFragment())
                : "team".equals(top) ? (topTeamFragment = new TopTeamFragment()) : elegantPersonFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Each click starts a fresh transaction. A view with neither id commits an empty one.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Any tab click resets the title to the showcase heading, which replaces a ranking title
        // set in onCreate.
        txttitle.setText("风采展示");
        switch(view.getId()){
            case R.id.footbar_person_elegant:
                // Fragments are created once and kept in fields, so going back to a tab reuses the
                // same instance. replace removes whatever the container held, including a ranking
                // fragment.
                if(elegantPersonFragment==null){
                    elegantPersonFragment=new ElegantPersonFragment();
                }
                elPersonButton.setSelected(true);
                elTeamButton.setSelected(false);
                transaction.replace(R.id.id_content, elegantPersonFragment);
                break;
            case R.id.footbar_team_elegant:
                if(elegantTeamFragment==null){
                    elegantTeamFragment=new ElegantTeamFragment();
                }
                elPersonButton.setSelected(false);
                elTeamButton.setSelected(true);
                transaction.replace(R.id.id_content,elegantTeamFragment);
            default:
                break;
        }
        transaction.commit();
    }
}
