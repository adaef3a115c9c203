/*
 * Fills one row of a finished-work list from an XSFinishWorkList.DataBean: the title, a strip of
 * unit/lesson rows, the publish and finish times, and a status or score line. The adapter calls
 * handlerWayForItem, which casts the entity and passes it to bindItem; getItemType gives the same
 * layout for every position. Holders are recycled, so bindItem first clears or hides each view it
 * may later change, then fills it for this item. Scores go through setScoreText, which picks a
 * colour band by comparing the score with a full mark, and the grading countdown goes through
 * secondsToMinutes.
 */
package com.galnerex.task.ui.finishedwork;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.MultiTypeAdapter;
import com.example.ui.utils.DisplayUtils;
import com.example.ui.utils.UiUtils;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.galnerex.core.config.CoreConfigs;
import com.galnerex.task.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedWorkRecordHandler implements ItemDelegate {

    @Override
    public void handlerWayForItem(Object entity, MultiTypeAdapter.ViewHolder holder, int position) {
        // The cast throws ClassCastException for any entity that is not a DataBean, so this
        // delegate belongs only on lists of that type.
        bindItem((XSFinishWorkList.DataBean) entity, holder, position);
    }

    @Override
    public int getItemType(List list, int position) {
        // Ignores list and position, so every item bound by this delegate uses this one row
        // layout.
        return R.layout.ssound_item_task_work_record_list_layout;
    }

    public void bindItem(XSFinishWorkList.DataBean item, MultiTypeAdapter.ViewHolder holder, int position) {
        // The title view is kept so that its compound drawables can be reset, and the memo icon
        // set, further down.
        TextView tvTitle = (TextView) holder.getView(R.id.nameTv);
        holder.setText(R.id.nameTv, item.astring);

        LinearLayout llLessonUnit = (LinearLayout) holder.getView(R.id.ll_unit_lessons);
        Object obj = item.unit_lessons;
        // A null unit_lessons makes the strip INVISIBLE, which keeps its space in the row instead
        // of collapsing it as GONE would.
        if (obj != null) {
            //unit_lesson设置为visibility
            llLessonUnit.setVisibility(View.VISIBLE);
            //每次刷新先remove之前已经设置过的view
            llLessonUnit.removeAllViews();
            // A plain string is shown unchanged in a single inflated row; any other value is
            // treated as a structured object and reparsed.
            if (obj instanceof String) {
                //如果unit_lesson的json是String类型
                String str = (String) obj;
                Log.i("CDLog", position + " String数据: " + str);
                LayoutInflater inflaterLl = LayoutInflater.from(llLessonUnit.getContext());
                View view_item = inflaterLl.inflate(R.layout.ssound_item_task_layout_item_in_ll1, null);
                TextView tvLessonUnit;
                tvLessonUnit = view_item.findViewById(R.id.tv_text);
                tvLessonUnit.setText(str);
                llLessonUnit.addView(view_item);
            } else {
                //如果unit_lesson的json是Object类型
                try {
                    //创建一个JSONObjet还原json
                    JSONObject response = new JSONObject(String.valueOf(com.alibaba.fastjson.JSON.toJSON(obj)));
                    //声明unit对象
                    if (response != null) {
                        // The value was turned into fastjson's JSON form and reparsed with
                        // org.json so that the opt lookups below can be used on it; a parse
                        // failure lands in the catch at the end.
                        Log.i("CDLog", position + " Object数据: " + response.toString());
                        // unit is fetched as an object first; if it is an array or missing,
                        // objUnit is null and the else branch below tries it as an array.
                        Object objUnit = response.optJSONObject("unit");
                        //内容
                        JSONArray content = response.optJSONArray("content");
                        JSONArray version = response.optJSONArray("version");
                        // contentBuffer becomes the prefix shared by every row: the first version
                        // entry, then the first content entry, each followed by a space. Example:
                        // version ["V"], content ["C"] and a unit named "U1" give the row text "V
                        // C U1"; with both arrays empty the row is just "U1".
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
                                // Each key of the unit object gives one row, in the object's key
                                // iteration order; optString yields an empty unit_name when the
                                // field is missing, so that row shows only the prefix.
                                Iterator iterator = unit.keys();
                                //while不需要设置长度
                                while (iterator.hasNext()) {
                                    String name = iterator.next().toString();
                                    JSONObject obj_unit = unit.optJSONObject(name);
                                    String unit_name = obj_unit.optString("unit_name");
                                    //填充ll内的textView
                                    LayoutInflater inflaterLl = LayoutInflater.from(llLessonUnit.getContext());
                                    View view_item = inflaterLl.inflate(R.layout.ssound_item_task_layout_item_in_ll1, null);
                                    TextView tvLessonUnit = view_item.findViewById(R.id.tv_text);
                                    tvLessonUnit.setText(contentBuffer + unit_name);
                                    llLessonUnit.addView(view_item);
                                }
                            }
                        } else {
                            // Array form gives one row per element in index order. getString
                            // throws JSONException when unit_name is missing, and the catch then
                            // ends the loop with the rows already added left in place. If unit is
                            // neither an object nor an array, arres_unit is null and no rows are
                            // added.
                            JSONArray arres_unit = response.optJSONArray("unit");
                            for (int i = 0; arres_unit != null && i < arres_unit.length(); i++) {
                                JSONObject obj_unit = arres_unit.optJSONObject(i);
                                String unit_name = obj_unit.getString("unit_name");
                                //填充ll内的textView
                                LayoutInflater inflaterLl = LayoutInflater.from(llLessonUnit.getContext());
                                View view_item = inflaterLl.inflate(R.layout.ssound_item_task_layout_item_in_ll1, null);
                                TextView tvLessonUnit = view_item.findViewById(R.id.tv_text);
                                tvLessonUnit.setText(contentBuffer + unit_name);
                                llLessonUnit.addView(view_item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only a log line is written; the strip stays visible and keeps whatever rows
                    // were added before the failure.
                    Log.i("CDLog", "JSONException");
                }
            }
        } else {
            //如果unit_lesson是空的
            llLessonUnit.setVisibility(View.INVISIBLE);
        }

        TextView txtNeedTime = (TextView) holder.getView(R.id.txt_need_time);
        TextView tvDes = (TextView) holder.getView(R.id.desTv);
        // This resets state left by a previously bound item: the need-time and description views
        // are hidden and the info text and drawable are cleared. The branches below then show only
        // what this item needs.
        txtNeedTime.setVisibility(View.GONE);
        tvDes.setVisibility(View.GONE);
        TextView tvOverTime = (TextView) holder.getView(R.id.overTv);
        TextView tvInfo = (TextView) holder.getView(R.id.infoTv);
        UiUtils.setCompoundDrawables(tvInfo, (Drawable) null);
        tvInfo.setText("");
        tvOverTime.setText(String.format("完成时间:%s", item.exaEnddate));

        //清空
        UiUtils.setCompoundDrawables(tvTitle, null, null, null);
        //设置文本图标
        if (!TextUtils.isEmpty(item.memo)) {
            UiUtils.setCompoundDrawables(tvTitle, null, null,
                    UiUtils.getDrawable(R.drawable.ssound_ic_logo_memo));
        }
        String sTime = item.startDate;
        // Only the part before the first space is shown, so "A B" shows "A". split drops trailing
        // empty strings, so a value made only of spaces gives an empty array, and the else branch
        // then shows it unchanged.
        String[] time = sTime.split(" ");
        if (time.length > 0) {
            holder.setText(R.id.sendTv, String.format("发布时间:%s", time[0]));
        } else {
            holder.setText(R.id.sendTv, String.format("发布时间:%s", sTime));
        }
        // Items whose category is "200" are labelled by correct_status; all others are labelled by
        // completed and scoreStatus.
        if (TextUtils.equals(String.valueOf(200), item.category)) {
            boolean isShowDesc = false;
            String desText = "";
            // 0 and 2 put a fixed label in tvDes; 1 leaves desText empty and shows the score in
            // tvInfo instead.
            switch (item.correct_status) {
                case 0:
                    isShowDesc = false;
                    desText = UiUtils.getString(R.string.ssound_txt_to_be_marked);
                    break;
                case 1:
                    isShowDesc = true;
                    break;
                case 2:
                    isShowDesc = false;
                    desText = UiUtils.getString(R.string.ssound_txt_have_read);
                    break;
                default:
                    break;
            }
            // tvDes is shown exactly when no score is shown. An unknown correct_status shows it
            // with empty text and leaves tvInfo empty.
            tvDes.setVisibility(isShowDesc ? View.GONE : View.VISIBLE);
            tvDes.setText(desText);

            if (isShowDesc) {
                setScoreText(tvInfo, item);
            }
        } else {
            //未答题
            if (XSNumberFormatUtils.stringFormatInt(item.completed) == 0) {
                // When completed parses to 0, only this coloured label is set and the method
                // returns, so no score or countdown is shown.
                String str = "未做";
                SpannableString spannableString = new SpannableString(str);
                spannableString.setSpan(new ForegroundColorSpan(UiUtils.getColor(R.color.ssound_time_end)),
                        0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvInfo.setText(spannableString);
                return;
            }
            String scoreStr = item.scoreStatus;
            // A scoreStatus that parses to 0 means grading is in progress; any other value shows
            // the score.
            if (XSNumberFormatUtils.stringFormatInt(scoreStr) == 0) {
                //评分中
                txtNeedTime.setVisibility(View.GONE);
                tvInfo.setText("评分中");
                // txtNeedTime gets the countdown in whole minutes and a tinted icon, but the line
                // above keeps it GONE, so none of it shows in the row.
                txtNeedTime.setText(String.valueOf(secondsToMinutes(item.countDown)));
                Drawable leftDrawable = UiUtils.getDrawable(R.drawable.ssound_ic_score_needtime);
                UiUtils.tintDrawable(leftDrawable, R.color.ssound_colorAccent);
                UiUtils.setLeftDrawable(txtNeedTime, leftDrawable);
            } else {
                setScoreText(tvInfo, item);
            }
        }
    }


    /**
     * 设置分数颜色和显示
     */
    private void setScoreText(TextView tvInfo, XSFinishWorkList.DataBean entity) {

        //分数值
        String score_str = TextUtils.isEmpty(entity.score) ? "0" : entity.score;

        // score is parsed from the unformatted string, so the colour band below uses the full
        // value even when the displayed text is reformatted. An empty score is treated as "0".
        double score = XSNumberFormatUtils.stringFormatDouble(score_str);
        //去除小数点
        if (TextUtils.equals(entity.pagerId, "0")) {
            // With pagerId "0" the text is passed through stringFormatInt. If category is also
            // "200", the next step reformats that result as a float, so String.valueOf gives a
            // form such as "85.0".
            int score_int = XSNumberFormatUtils.stringFormatInt(score_str);
            score_str = String.valueOf(score_int);
        }
        //string 转 float
        if (TextUtils.equals(entity.category, "200")) {
            float score_float = XSNumberFormatUtils.stringFormatFloat(score_str);
            score_str = String.valueOf(score_float);
        }
        String scoreStr = UiUtils.getString(R.string.ssound_txt_interactive_score_str, score_str);
        SpannableString spannableString = new SpannableString(scoreStr);

        // The bold, size and colour spans cover only the first score_str.length() characters of
        // the formatted text.
        int end = score_str.length();
        //字体
        spannableString.setSpan(new TypefaceSpan("default-bold"),
                0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //字体大小
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.getDimension(CoreConfigs.getInstance().getContext(),
                R.dimen.ssound_sp_20), true),
                0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //字体颜色
        int rateColor;
        // With pagerId "0" the full mark is taken as 100, otherwise as entity.totalScore. Example:
        // with totalScore 50 and score 30, 30 is below 42.5 but at least 30, so grade_2 is used; a
        // score of 25 gives grade_1.
        if (TextUtils.equals(entity.pagerId, "0")) {
            if (score >= 100 * 0.85) {
                rateColor = R.color.ssound_color_answer_grade_3;
            } else if (score >= 100 * 0.6) {
                rateColor = R.color.ssound_color_answer_grade_2;
            } else {
                rateColor = R.color.ssound_color_answer_grade_1;
            }
        } else {
            if (score >= entity.totalScore * 0.85d) {
                rateColor = R.color.ssound_color_answer_grade_3;
            } else if (score >= entity.totalScore * 0.6d) {
                rateColor = R.color.ssound_color_answer_grade_2;
            } else {
                rateColor = R.color.ssound_color_answer_grade_1;
            }
        }
        spannableString.setSpan(new ForegroundColorSpan(UiUtils.getColor(rateColor)),
                0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvInfo.setText(spannableString);
    }

    /**
     * 秒转分钟，不足一分钟的按一分钟算
     */
    private int secondsToMinutes(int second) {
        // Integer division, then one extra minute for any remainder: 125 s gives 2 with remainder
        // 5, so 3; 120 s gives 2. For negative input the remainder is not positive, so -30 gives
        // 0.
        int minute = second / 60;
        if (second % 60 > 0)
            return minute + 1;
        return minute;
    }


}
