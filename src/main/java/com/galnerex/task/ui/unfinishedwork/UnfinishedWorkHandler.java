/*
 * Fills one row of the unfinished-task list from a StartedBean and wires up its start button. The
 * adapter calls handlerWayForItem, which casts the entity and passes it to bindItem; getItemType
 * returns one layout for every position. bindItem sets the progress, deadline, title, status icons
 * and unit/lesson strip, then picks the start button's lock icon and text from the user's VIP
 * status and the item's allow flag. The button's click handler opens an exam, writing, dubbing or
 * task screen, or calls openPayOrVipDialog when the user may not start.
 */
package com.galnerex.task.ui.unfinishedwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.MultiTypeAdapter;
import com.example.ui.utils.UiUtils;
import com.ixnevel.corelib.core.constant.QuestionType;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.core.CoreRouter;
import com.galnerex.core.callback.RouterCallback;
import com.galnerex.core.config.CoreConfigs;
import com.galnerex.core.config.UserConfigs;
import com.galnerex.task.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnfinishedWorkHandler implements ItemDelegate {

    private final int[] screenParams = XSScreenUtils.getScreenParams();
    private final int dialogWidth = (int) (screenParams[0] * 0.85);

    @Override
    public void handlerWayForItem(Object entity, MultiTypeAdapter.ViewHolder holder, int position) {
        // The cast throws ClassCastException for any entity that is not a StartedBean, so this
        // delegate belongs only on lists of that type.
        bindItem((XSUnFinishAppWorkListEntity.StartedBean) entity, holder, position);
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.ssound_item_task_layout;
    }

    public void bindItem(XSUnFinishAppWorkListEntity.StartedBean item, MultiTypeAdapter.ViewHolder holder, int position) {

        TextView tvProcessInfo = (TextView) holder.getView(R.id.id_item_task_tv_process);
        // Shows a 1-based index against item.total, so position 0 is shown as 1.
        tvProcessInfo.setText(UiUtils.getString(R.string.ssound_txt_task_job_scroll_process, (position + 1),
                item.total));
        Context ctx = holder.getItemView().getContext();

        //截止时间
        String end_date = item.getEnd_date();
        end_date = TimeUtil.getFormatTime1(end_date);
        final String end_time_format = UiUtils.getString(R.string.ssound_txt_task_job_end_time, end_date);
        holder.setText(R.id.id_endtime, end_time_format);

        //题目标题
        holder.setText(R.id.id_task_tv_title, item.getAstring());
        //图标
        holder.setVisible(R.id.id_task_iv_rush_job,item.getIsCui()==1);
        // Like the rush icon above, the return icon shows only when its flag equals exactly 1, so
        // a recycled row loses an icon this item does not need.
        holder.setVisible(R.id.id_task_iv_back_job,item.getIs_return()==1);

        LinearLayout llLessonUnit = (LinearLayout) holder.getView(R.id.ll_unit_lessons);
        Object obj = item.getUnit_lessons();
        // This is the same unit/lesson parsing as the finished-work list, but with a different row
        // layout. A null value makes the strip INVISIBLE, which keeps its space.
        if (obj != null) {
            //unit_lesson设置为visibility
            llLessonUnit.setVisibility(View.VISIBLE);
            //每次刷新先remove之前已经设置过的view
            llLessonUnit.removeAllViews();
            if (obj instanceof String) {
                //如果unit_lesson的json是String类型
                String str = (String) obj;
                Log.i("CDLog", position + " String数据: " + str);
                LayoutInflater inflaterLl = LayoutInflater.from(llLessonUnit.getContext());
                View view_item = inflaterLl.inflate(R.layout.ssound_item_task_layout_item_in_ll, null);
                TextView tvLessonUnit = view_item.findViewById(R.id.tv_text);
                // Centring is applied only to the single plain-string row; structured rows keep
                // the layout's own gravity.
                tvLessonUnit.setGravity(Gravity.CENTER);
                tvLessonUnit.setText(str);
                llLessonUnit.addView(view_item);
            } else {
                //如果unit_lesson的json是Object类型
                try {
                    //创建一个JSONObjet还原json
                    JSONObject response = new JSONObject(String.valueOf(com.alibaba.fastjson.JSON.toJSON(obj)));
                    //声明unit对象
                    if (response != null) {
                        // The value was converted through fastjson and reparsed with org.json so
                        // that the opt lookups below can be used on it; a parse failure lands in
                        // the catch at the end.
                        Log.i("CDLog", position + " Object数据: " +response.toString());
                        Object objUnit = response.optJSONObject("unit");
                        //内容
                        JSONArray content = response.optJSONArray("content");
                        JSONArray version = response.optJSONArray("version");
                        // The prefix shared by every row is the first version entry, then the
                        // first content entry, each followed by a space. For example, version
                        // ["V"] with no content gives "V U1" for a unit named U1.
                        StringBuilder contentBuffer = new StringBuilder();
                        if (version != null && version.length() > 0) {
                            String ver = version.getString(0);
                            contentBuffer.append(ver).append(" ");
                        }
                        if (content != null && content.length() > 0) {
                            String con = content.getString(0);
                            contentBuffer.append(con).append(" ");
                        }
                        //判断unit是JSONObject还是JSONArray
                        if (objUnit instanceof JSONObject) {
                            JSONObject unit = response.optJSONObject("unit");
                            if (unit.keys() != null) {
                                Iterator iterator = unit.keys();
                                //while不需要设置长度
                                while (iterator.hasNext()) {
                                    // One row per key of the unit object; a missing unit_name
                                    // becomes an empty string through optString, so that row shows
                                    // only the prefix.
                                    String name = iterator.next().toString();
                                    JSONObject obj_unit = unit.optJSONObject(name);
                                    String unit_name = obj_unit.optString("unit_name");
                                    //填充ll内的textView
                                    LayoutInflater inflaterLl = LayoutInflater.from(llLessonUnit.getContext());
                                    View view_item = inflaterLl.inflate(R.layout.ssound_item_task_layout_item_in_ll, null);
                                    TextView tvLessonUnit = view_item.findViewById(R.id.tv_text);
                                    tvLessonUnit.setText(contentBuffer + unit_name);
                                    llLessonUnit.addView(view_item);
                                }
                            }
                        } else {
                            // One row per array element. A missing unit_name makes getString
                            // throw, and the catch then stops the loop with the earlier rows kept.
                            // If unit is neither an object nor an array, no rows are added.
                            JSONArray arres_unit = response.optJSONArray("unit");
                            for (int i = 0; arres_unit != null && i < arres_unit.length(); i++) {
                                JSONObject obj_unit = arres_unit.optJSONObject(i);
                                String unit_name = obj_unit.getString("unit_name");
                                //填充ll内的textView
                                LayoutInflater inflaterLl = LayoutInflater.from(llLessonUnit.getContext());
                                View view_item = inflaterLl.inflate(R.layout.ssound_item_task_layout_item_in_ll, null);
                                TextView tvLessonUnit = view_item.findViewById(R.id.tv_text);
                                tvLessonUnit.setText(contentBuffer + unit_name);
                                llLessonUnit.addView(view_item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only logged; the strip stays visible with the rows added before the failure.
                    Log.i("CDLog", "JSONException");
                }
            }
        } else {
            //如果unit_lesson是空的
            llLessonUnit.setVisibility(View.INVISIBLE);
        }

        TextView tvFix = (TextView) holder.getView(R.id.id_task_tv_start_job);
        //要验证等级是否可做
        boolean isVip = UserConfigs.getInstance().isVip();
        // iconVipLock is 0 for VIP users, so the lock shows only when the user is not VIP and the
        // item is not allowed. The other cases clear any lock left by a recycled row.
        int iconVipLock = isVip ? 0 : R.drawable.ssound_ic_lock_not_vip;
        boolean isAllow = item.getAllow() == 1;
        if (iconVipLock == 0 || isAllow) {
            UiUtils.setCompoundDrawables(tvFix, (Drawable) null);
        } else {
            UiUtils.setCompoundDrawablesRes(tvFix, iconVipLock);
        }
        tvFix.setText(getStartButtonText(item, isAllow));
        // isVip and isAllow are captured at bind time, so a change in VIP status after binding
        // takes effect only when the row is bound again.
        holder.getView(R.id.id_task_fl_start_job).setOnClickListener((v) -> {
            //特殊处理，没开通vip但是允许操作的
            boolean open = isVip || isAllow;
            if (open) {
                String pager_id = item.getPager_id();
                String category = item.getCategory();
                // Categories "91" and "90" open the mock-exam route with isMock true and the
                // item's pager id; if that route cannot be found, onLost only shows a toast.
                if (TextUtils.equals("91", category)|| TextUtils.equals("90", category)) {
                    //考试状态
                    boolean isMock = true;
                    CoreRouter
                            .getInstance()
                            .openMockExam(ctx,
                                    item.getCreated(),
                                    pager_id,
                                    item.getTask_id(),
                                    item.getAstring(),
                                    isMock,
                                    new RouterCallback() {
                                        @Override
                                        public void onLost(Postcard postcard) {
                                            super.onLost(postcard);
                                            ToastUtils.showShort("未安装模考模块");
                                        }
                                    });
                } else {
                    // Other categories are parsed to int and checked as writing first, then as
                    // dubbing; anything else opens the generic task screen with the item id.
                    if (QuestionType.isWriting(XSNumberFormatUtils.stringFormatInt(category))) {
                        CoreRouter.getInstance()
                                .openWriting(item.getId(), item.getAstring(), category);
                    } else if (QuestionType.isDubbing(XSNumberFormatUtils.stringFormatInt(category))) {
                        CoreRouter.getInstance().openDubbing(item.getId(), category);
                    } else {
                        CoreRouter.getInstance().openTask(item.getId());
                    }
                }
            } else {
                // A user who is neither VIP nor allowed is sent to payment or the VIP dialog
                // instead of the task.
                openPayOrVipDialog(ctx);
            }
        });

        ImageView ivBg = (ImageView) holder.getView(R.id.ivBg);
        Drawable ivSoure = UiUtils.getDrawable(R.drawable.ssound_ic_task_home_work_bg);
        UiUtils.tintDrawable(ivSoure, R.color.ssound_colorAccent);
        ivBg.setBackgroundDrawable(ivSoure);
    }

    /**
     * 显示订购界面
     */
    final void openPayOrVipDialog(final Context ctx) {
        // With payments enabled the pay route is opened. If it cannot be found, onLost falls back
        // to the configured pay callback, or to a toast when none is set.
        if (CoreConfigs.getInstance().isPayEnabled()) {
            CoreRouter.getInstance().openPay(ctx, new RouterCallback() {
                @Override
                public void onLost(Postcard postcard) {
                    super.onLost(postcard);
                    if (CoreConfigs.getInstance().getPayCallback() != null) {
                        CoreConfigs.getInstance().getPayCallback().openPayPage();
                    } else {
                        ToastUtils.showShort("未添加支付页面");
                    }
                }
            });
        } else {
            // The cast requires ctx to be an Activity; any other Context makes it throw
            // ClassCastException.
            XSDialogUtils.showVipDialog((Activity) ctx);
        }
    }

    /**
     * 开始做作业按钮的文字
     */
    private String getStartButtonText(XSUnFinishAppWorkListEntity.StartedBean item, boolean allow) {
        //未开通vip且未被允许
        boolean isVip = UserConfigs.getInstance().isVip();
        String button_text;
        // Label priority: the upgrade text when the user is neither VIP nor allowed, then past_due
        // == 1, then is_return == 1, then the plain start text. Example: a VIP user on an item
        // with past_due 1 and is_return 1 sees the fix-up label.
        if (!isVip && !allow) {
            button_text = "升级VIP做作业";
        } else {
            if (item.getPast_due() == 1)
                button_text = UiUtils.getString(R.string.ssound_txt_task_fix_up_job);
            else if (item.getIs_return() == 1)
                button_text = UiUtils.getString(R.string.ssound_txt_task_redo_job_train);
            else {
                button_text = UiUtils.getString(R.string.ssound_txt_task_start_job);
            }
        }
        return button_text;
    }

}
