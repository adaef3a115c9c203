/*
 * Robolectric tests that drive the task list rows end to end. Each test builds rows through
 * MultiTypeAdapter with the unfinished or finished handler, feeds them beans that fastjson parses
 * from inline JSON, and checks the text, visibility, spans and drawables of the bound views. Some
 * tests also check what clicking the start button does. setUp resets the shared singletons before
 * every test, since CoreConfigs and UserConfigs keep their state across tests in one process.
 */
package com.galnerex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.MultiTypeAdapter;
import com.galnerex.core.config.CoreConfigs;
import com.galnerex.core.config.UserConfigs;
import com.galnerex.task.ui.finishedwork.FinishedWorkRecordHandler;
import com.galnerex.task.ui.unfinishedwork.UnfinishedWorkHandler;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    private Activity activity;

    @Before
    public void setUp() {
        // init comes first, because UiUtils and the routes rely on the application and on ARouter
        // being initialised.
        CoreConfigs.getInstance().init(RuntimeEnvironment.getApplication());
        // Pay off, no pay callback and not VIP is the baseline every test assumes. Tests that
        // change these values rely on this reset before the next test runs.
        CoreConfigs.getInstance().setPayEnabled(false);
        CoreConfigs.getInstance().setPayCallback(null);
        UserConfigs.getInstance().setVip(false);
        // A started activity gives dialogs a window to show in and list views a context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Binds the row at the given position with no convertView, so a fresh row is inflated each
     * time and no recycled state leaks in.
     */
    private View row(ItemDelegate delegate, List<?> items, int position) {
        ListView listView = new ListView(activity);
        listView.setAdapter(new MultiTypeAdapter(items, delegate));
        activity.setContentView(listView);
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Single-row shortcuts: each parses one JSON object into the matching bean and binds it at
     * position 0.
     */
    private View unfinished(String json) {
        return row(new UnfinishedWorkHandler(), Collections.singletonList(
                JSON.parseObject(json, XSUnFinishAppWorkListEntity.StartedBean.class)), 0);
    }

    private View finished(String json) {
        return row(new FinishedWorkRecordHandler(), Collections.singletonList(
                JSON.parseObject(json, XSFinishWorkList.DataBean.class)), 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Collects the texts of the lesson views inside the lessons container, in child order; an
     * empty list means no lesson rows were added.
     */
    private static List<String> lessons(View row) {
        LinearLayout lessons = row.findViewById(R.id.ll_unit_lessons);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lessons.getChildCount(); i++) {
            texts.add(((TextView) lessons.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static int scoreColor(View row) {
        Spanned info = (Spanned) ((TextView) row.findViewById(R.id.infoTv)).getText();
        // Uses the first ForegroundColorSpan on the info text, so it only works for rows whose
        // score text is coloured.
        return info.getSpans(0, info.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void unfinishedRowShowsItsFields() {
        // Two rows with a total of 2. Binding position 1 checks the second row, and its progress
        // reads 2/2, which is the position plus one over the total.
        List<XSUnFinishAppWorkListEntity.StartedBean> items = JSON.parseArray("["
                + "{\"total\":2,\"astring\":\"A\",\"end_date\":\"2026-01-02 03:04:05\",\"allow\":1},"
                + "{\"total\":2,\"astring\":\"Unit 2\",\"end_date\":\"2026-12-20 18:30:00\",\"allow\":1,"
                + "\"isCui\":1,\"unit_lessons\":\"Lesson 3\"}]", XSUnFinishAppWorkListEntity.StartedBean.class);
        View row = row(new UnfinishedWorkHandler(), items, 1);
        assertEquals("进度 2/2", text(row, R.id.id_item_task_tv_process));
        // Only month-day and hour:minute of end_date are shown.
        assertEquals("截止时间:12-20 18:30", text(row, R.id.id_endtime));
        assertEquals("Unit 2", text(row, R.id.id_task_tv_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_task_iv_rush_job).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.id_task_iv_back_job).getVisibility());
        assertEquals(Collections.singletonList("Lesson 3"), lessons(row));
        LinearLayout lessons = row.findViewById(R.id.ll_unit_lessons);
        assertEquals(Gravity.CENTER, ((TextView) lessons.getChildAt(0)).getGravity());
        assertEquals("开始作业", text(row, R.id.id_task_tv_start_job));
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.ivBg)).getBackground());
    }

    @Test
    public void startButtonTextAndLock() {
        String base = "{\"end_date\":\"2026-12-20 18:30:00\",";
        // allow 0 for a non-VIP user gives the locked label with a left drawable. allow 1 with
        // past_due gives the make-up label and no drawable.
        View locked = unfinished(base + "\"allow\":0,\"past_due\":1}");
        assertEquals("升级VIP做作业", text(locked, R.id.id_task_tv_start_job));
        assertNotNull(((TextView) locked.findViewById(R.id.id_task_tv_start_job)).getCompoundDrawables()[0]);
        View allowed = unfinished(base + "\"allow\":1,\"past_due\":1}");
        assertEquals("补做作业", text(allowed, R.id.id_task_tv_start_job));
        assertNull(((TextView) allowed.findViewById(R.id.id_task_tv_start_job)).getCompoundDrawables()[0]);

        // Being VIP overrides allow 0. The row shows the redo label with no lock and the back
        // marker, and with no unit_lessons the lessons container is INVISIBLE rather than GONE.
        UserConfigs.getInstance().setVip(true);
        View vip = unfinished(base + "\"allow\":0,\"is_return\":1}");
        assertEquals("重做作业", text(vip, R.id.id_task_tv_start_job));
        assertNull(((TextView) vip.findViewById(R.id.id_task_tv_start_job)).getCompoundDrawables()[0]);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.id_task_iv_back_job).getVisibility());
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.ll_unit_lessons).getVisibility());
    }

    @Test
    public void startButtonRoutesByCategory() {
        String base = "{\"end_date\":\"2026-12-20 18:30:00\",\"allow\":1,\"id\":\"7\",\"astring\":\"T\",";
        // Clears the log so that only this test's RouterCallback lines are counted.
        ShadowLog.clear();
        // Category 91 opens the mock exam. With no such module present, the click shows a toast,
        // and the logged postcard carries pagerId p9 and isMock true.
        unfinished(base + "\"category\":\"91\",\"pager_id\":\"p9\",\"task_id\":\"t9\"}")
                .findViewById(R.id.id_task_fl_start_job).performClick();
        assertEquals("未安装模考模块", ShadowToast.getTextOfLatestToast());
        // Pairs of category and expected path: 200 and 201 are the QuestionType writing and
        // dubbing codes, and any other code opens the task page.
        String[] routes = {"200", "/writing/main", "201", "/dubbing/main", "5", "/task/main"};
        for (int i = 0; i < routes.length; i += 2) {
            unfinished(base + "\"category\":\"" + routes[i] + "\"}")
                    .findViewById(R.id.id_task_fl_start_job).performClick();
        }
        List<String> lost = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RouterCallback")) {
            lost.add(item.msg);
        }
        // One lost route per click: the mock exam plus the three routes from the loop.
        assertEquals(4, lost.size());
        assertTrue(lost.get(0), lost.get(0).startsWith("onLost /mockexam/main")
                && lost.get(0).contains("pagerId=p9") && lost.get(0).contains("isMock=true"));
        assertTrue(lost.get(1), lost.get(1).startsWith("onLost /writing/main") && lost.get(1).contains("id=7"));
        assertTrue(lost.get(2), lost.get(2).startsWith("onLost /dubbing/main"));
        assertTrue(lost.get(3), lost.get(3).startsWith("onLost /task/main"));
    }

    @Test
    public void notAllowedGoesToPayOrVipDialog() {
        View row = unfinished("{\"end_date\":\"2026-12-20 18:30:00\",\"allow\":0,\"category\":\"5\"}");
        View button = row.findViewById(R.id.id_task_fl_start_job);
        // Not VIP, allow 0 and pay disabled, so the click opens the VIP dialog.
        button.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With pay enabled and no callback, the click shows a toast; once a callback is set, the
        // click calls it instead, as the counter shows.
        CoreConfigs.getInstance().setPayEnabled(true);
        button.performClick();
        assertEquals("未添加支付页面", ShadowToast.getTextOfLatestToast());
        int[] opened = {0};
        CoreConfigs.getInstance().setPayCallback(() -> opened[0]++);
        button.performClick();
        assertEquals(1, opened[0]);
    }

    @Test
    public void unitLessonForms() {
        String base = "{\"end_date\":\"2026-12-20 18:30:00\",\"unit_lessons\":{\"version\":[\"PEP\"],\"content\":[\"G3\"],";
        // unit_lessons as an object joins version, content and unit_name with spaces for each
        // unit. A unit without unit_name leaves an empty last part, as in the second expected row.
        assertEquals(List.of("PEP G3 U1", "PEP G3 "),
                lessons(unfinished(base + "\"unit\":{\"a\":{\"unit_name\":\"U1\"},\"b\":{}}}}")));
        // A unit with no unit_name in an array stops the rows there.
        assertEquals(List.of("PEP G3 U1"),
                lessons(unfinished(base + "\"unit\":[{\"unit_name\":\"U1\"},{},{\"unit_name\":\"U3\"}]}}")));
        // A finished row whose unit_lessons has no version or content shows only the unit names.
        assertEquals(List.of("U1", "U2"), lessons(finished("{\"startDate\":\"2026-12-01 09:00:00\","
                + "\"completed\":\"0\",\"unit_lessons\":{\"unit\":[{\"unit_name\":\"U1\"},{\"unit_name\":\"U2\"}]}}")));
        // A unit that is neither an object nor an array, or none at all, gives no rows.
        assertEquals(List.of(), lessons(unfinished(base + "\"unit\":\"U1\"}}")));
        // An empty unit_lessons object adds no lesson rows.
        assertEquals(List.of(), lessons(finished("{\"startDate\":\"2026-12-01\",\"completed\":\"0\",\"unit_lessons\":{}}")));
    }

    @Test
    public void finishedRowShowsItsFields() {
        List<XSFinishWorkList.DataBean> items = JSON.parseArray("[{\"astring\":\"Read\",\"memo\":\"m\","
                + "\"startDate\":\"2026-12-01 09:00:00\",\"exaEnddate\":\"2026-12-02 10:00\",\"category\":\"3\","
                + "\"completed\":\"1\",\"scoreStatus\":\"1\",\"score\":\"88.5\",\"pagerId\":\"0\","
                + "\"unit_lessons\":\"Lesson 1\"}]", XSFinishWorkList.DataBean.class);
        View row = row(new FinishedWorkRecordHandler(), items, 0);
        assertEquals("Read", text(row, R.id.nameTv));
        // Index 2 is the right-hand compound drawable.
        assertNotNull(((TextView) row.findViewById(R.id.nameTv)).getCompoundDrawables()[2]);
        assertEquals("发布时间:2026-12-01", text(row, R.id.sendTv));
        assertEquals("完成时间:2026-12-02 10:00", text(row, R.id.overTv));
        assertEquals(Collections.singletonList("Lesson 1"), lessons(row));
        // The score 88.5 shows as 88, so the fraction is dropped rather than rounded.
        assertEquals("88分", text(row, R.id.infoTv));
        Spanned info = (Spanned) ((TextView) row.findViewById(R.id.infoTv)).getText();
        // The number, which is the first two characters, is drawn at size 20.
        assertEquals(20, info.getSpans(0, 2, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(color(R.color.ssound_color_answer_grade_3), scoreColor(row));
        assertEquals(View.GONE, row.findViewById(R.id.desTv).getVisibility());
    }

    @Test
    public void scoreColourThresholds() {
        // With pagerId 0, the colour bands are fixed at 85 and 60. With any other pagerId they
        // scale with totalScore; for a total of 40, the limits 34 and 24 are 85% and 60% of 40.
        // Each pair of cases sits on and just below one limit.
        Object[][] cases = {
                {"0", "85", 100, R.color.ssound_color_answer_grade_3},
                {"0", "84.9", 100, R.color.ssound_color_answer_grade_2},
                {"0", "60", 100, R.color.ssound_color_answer_grade_2},
                {"0", "59.9", 100, R.color.ssound_color_answer_grade_1},
                {"p", "34", 40, R.color.ssound_color_answer_grade_3},
                {"p", "33.9", 40, R.color.ssound_color_answer_grade_2},
                {"p", "24", 40, R.color.ssound_color_answer_grade_2},
                {"p", "23.9", 40, R.color.ssound_color_answer_grade_1},
        };
        for (Object[] c : cases) {
            View row = finished("{\"startDate\":\"2026-12-01\",\"completed\":\"1\",\"scoreStatus\":\"1\",\"pagerId\":\""
                    + c[0] + "\",\"score\":\"" + c[1] + "\",\"totalScore\":" + c[2] + "}");
            // The message names the failing case by pagerId and score.
            assertEquals(c[0] + "/" + c[1], color((Integer) c[3]), scoreColor(row));
        }
    }

    @Test
    public void finishedStatuses() {
        String base = "{\"startDate\":\"2026-12-01 09:00:00\",\"pagerId\":\"p\",\"totalScore\":100,";
        // Category 200 is the writing code. correct_status 0 shows the waiting status and 2 the
        // read status, while 1 shows the score with one decimal and hides the status view.
        View marking = finished(base + "\"category\":\"200\",\"correct_status\":0}");
        assertEquals("待批改", text(marking, R.id.desTv));
        assertEquals(View.VISIBLE, marking.findViewById(R.id.desTv).getVisibility());
        View read = finished(base + "\"category\":\"200\",\"correct_status\":2}");
        assertEquals("已阅", text(read, R.id.desTv));
        View marked = finished(base + "\"category\":\"200\",\"correct_status\":1,\"score\":\"90\"}");
        assertEquals("90.0分", text(marked, R.id.infoTv));
        assertEquals(View.GONE, marked.findViewById(R.id.desTv).getVisibility());
        ListView list = new ListView(activity);
        MultiTypeAdapter adapter = new MultiTypeAdapter(JSON.parseArray("[" + base + "\"category\":\"200\","
                + "\"correct_status\":1,\"score\":\"90\"}," + base + "\"category\":\"200\",\"correct_status\":0}]",
                XSFinishWorkList.DataBean.class), new FinishedWorkRecordHandler());
        // Row 1 is bound onto row 0's recycled view, which has the same layout and is therefore
        // reused. The score text left from row 0 must be cleared, so the handler has to reset the
        // field and cannot rely on a fresh view.
        assertEquals("", text(adapter.getView(1, adapter.getView(0, null, list), list), R.id.infoTv));

        // completed 0 shows the not-done text in place of a score.
        assertEquals("未做", text(finished(base + "\"category\":\"3\",\"completed\":\"0\"}"), R.id.infoTv));
        // While scoring, a countDown of 61 shows as 2 in the time view.
        View scoring = finished(base + "\"category\":\"3\",\"completed\":\"1\",\"scoreStatus\":\"0\",\"countDown\":61}");
        assertEquals("评分中", text(scoring, R.id.infoTv));
        assertEquals("2", text(scoring, R.id.txt_need_time));
    }
}
