/*
 * Shows up to six interest tiles built from LoginModel's interest list, each with a Chinese and an
 * English label, and sends the id of the tapped tile through InterestModel. Each notification from
 * that model dismisses the progress dialog. On set_interest_success the user is taken to
 * MyLikeListActivity, and failures show a message. The back key is consumed, so leaving this
 * screen depends on completing the choice.
 */
package com.zalrano.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.model.login.InterestModel;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInterestActivity extends ZalraNoActivity implements Observer {

    /**
     * Tile views in list order; tile n shows element n of the interest list.
     */
    private final int[] reg_interest_res_id = { R.id.reg_beauty,
            R.id.reg_cate, R.id.reg_joumey, R.id.reg_pet, R.id.reg_handsome,
            R.id.reg_star, };
    /**
     * Two labels per tile: index 2n is the Chinese name and 2n+1 the English name of tile n.
     */
    private final int[] reg_interest_text = { R.id.reg_interest_text_1_zh,
            R.id.reg_interest_text_1_en, R.id.reg_interest_text_2_zh,
            R.id.reg_interest_text_2_en, R.id.reg_interest_text_3_zh,
            R.id.reg_interest_text_3_en, R.id.reg_interest_text_4_zh,
            R.id.reg_interest_text_4_en, R.id.reg_interest_text_5_zh,
            R.id.reg_interest_text_5_en, R.id.reg_interest_text_6_zh,
            R.id.reg_interest_text_6_en, };

    private View[] reg_interest = new View[6];
    private TextView[] reg_text = new TextView[12];
    /**
     * The JSON of the last tapped tile; it stays null until a tile's tag has been parsed.
     */
    private JSONObject reg_value_data;
    private InterestModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reg_interest);

        model = new InterestModel();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // java.util.Observable ignores a duplicate add. The observer is removed only in onDestroy,
        // so a reply that arrives while paused is still received.
        if (model != null) {
            model.addObserver(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(R.id.reg_interest));
        super.onDestroy();
        if (model != null) {
            model.deleteObserver(this);
        }
    }

    /**
     * Consumes the back key, so this screen cannot be left by pressing back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        setTopBar();
        setTitle(R.string.value_reg_interest_title);

        // Each tile's tag holds its JSON text, set in the loop below. A tap parses it and sends
        // its "id"; optInt gives 0 when the key is missing.
        View.OnClickListener reg_click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String data = (String) v.getTag();
                try {
                    reg_value_data = new JSONObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (reg_value_data != null) {
                    ShowProgressDialog();
                    model.v2_user_setinterest(reg_value_data.optInt("id"));
                }
            }
        };
        JSONArray jdata = LoginModel.getInstance().getInterestList();
        if (jdata != null) {
            int m = 0;
            int len = jdata.length();

            // Fills min(6, len) tiles while m advances by two per tile. For example, n = 2 uses m
            // = 4 and 5, which are the text_3 zh/en views. Tiles past the list length get no
            // listener or tag, so tapping them does nothing.
            for (int n = 0; n < 6 && n < len; n++) {
                final JSONObject data = jdata.optJSONObject(n);
                reg_interest[n] = this.findViewById(reg_interest_res_id[n]);
                reg_interest[n].setOnClickListener(reg_click);
                reg_interest[n].setTag(data.toString());

                reg_text[m] = (TextView) findViewById(reg_interest_text[m]);
                reg_text[m].setText(data.optString("interest_name_cn"));
                m++;
                reg_text[m] = (TextView) findViewById(reg_interest_text[m]);
                reg_text[m].setText(data.optString("interest_name_en"));
                m++;
            }
        }
    }

    /**
     * Progress is dismissed before the state is checked, so any reply from InterestModel ends the
     * wait.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof InterestModel) {
            DismissProgressDialog();
            Enum<JsonRpcModel.JsonRpcState> state = (Enum) data;
            AndroidUtil.cleanErrorTips(state);
            if (state == JsonRpcModel.JsonRpcState.set_interest_success) {
                gotoMyLikeList();
            } else if (state == JsonRpcModel.JsonRpcState.FAILED) {
                String msg = model.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    AndroidUtil.showErrorTips();
                } else {
                    Program.showToast(msg);
                }
            } else if (state == JsonRpcModel.JsonRpcState.ERROR) {
                AndroidUtil.showErrorTips();
            }
        }
    }

    /**
     * Starts the next screen without finishing this one.
     */
    private void gotoMyLikeList() {
        final Intent intent = new Intent(UserInterestActivity.this,
                MyLikeListActivity.class);
        startActivity(intent);
    }

    @Override
    protected String getSimpleName() {

        return "UserInterestActivity";
    }

    /**
     * Static, so it is shared by every instance of this activity, created only when absent and
     * cleared in releaseHandler.
     */
    private static Handler mHandler;

    @Override
    public void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void releaseHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }
}
