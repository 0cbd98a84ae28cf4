/*
 * Opens ActMain in a new or reset task, then turns the JSON in the "param" extra into an
 * ActionInfo and hands it to ActionRouter before finishing. ActMain is started first, so it opens
 * even when parsing or routing fails.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;

import com.talvator.common.utils.JsonUtil;
import com.talvator.lottery.bean.ActionInfo;
import com.talvator.lottery.biz.ActionRouter;
import com.talvator.common.utils.WebUtils;

import org.json.JSONObject;

public class ActNotification extends BaseActvity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String jsonString = getIntent().getStringExtra("param");
        Intent intent2=new Intent();
        intent2.setClass(this,ActMain.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent2);

        ActionInfo action=null;
        try {
            JSONObject json=new JSONObject(jsonString);
            String msgType=JsonUtil.getStringOrDefault(json,"msgType","");

            // url and the nested param default to "" and "{}"; each read has its own try, so a
            // failure keeps the default and routing still runs.
            String url="";
            try{
                url=JsonUtil.getStringOrDefault(json,"url","");
            }
            catch(Exception e){
                e.printStackTrace();
            }

            String param="{}";
            try {
                param = JsonUtil.getStringOrDefault(json, "param", "{}");
            }catch(Exception e){
                e.printStackTrace();
            }

            // The nested param must be JSON object text; the default "{}" gives an empty object,
            // while non-object text throws and skips routing.
            action= new ActionInfo("","","",url,msgType,new JSONObject(param));

            ActionRouter.route(this,action);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not routing succeeded, so this activity closes right after onCreate.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "notification-" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "notification-" + getClass().getSimpleName());

    }
}
