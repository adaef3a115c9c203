/*
 * Runs the host app's homework lists and the evaluation helper once under Robolectric and prints
 * what they show instead of asserting. Two JSON arrays are parsed into list entities and rendered
 * through a multi-type adapter with the unfinished or finished handler, and each row's visible
 * texts are printed in order. A sentence is then recorded for 2 s of looper time and the result is
 * printed, which is null if no result arrived within the following 3 s.
 */
package com.ixnevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.MultiTypeAdapter;
import com.galnerex.core.config.CoreConfigs;
import com.galnerex.core.config.UserConfigs;
import com.galnerex.task.ui.finishedwork.FinishedWorkRecordHandler;
import com.galnerex.task.ui.unfinishedwork.UnfinishedWorkHandler;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, under Robolectric: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Two items: the first gives unit_lessons as a string and the second as an object with
     * version, content and unit lists, so the handler sees both forms, along with different allow
     * values.
     */
    static final String UNFINISHED = "[{\"total\":2,\"id\":\"11\",\"task_id\":\"t11\",\"astring\":\"Unit 1 朗读\","
            + "\"end_date\":\"2026-12-20 18:30:00\",\"allow\":1,\"category\":\"90\",\"pager_id\":\"p1\","
            + "\"created\":\"2026-12-10\",\"isCui\":1,\"unit_lessons\":\"Unit 1 Hello\"},"
            + "{\"total\":2,\"id\":\"12\",\"astring\":\"Unit 2 听写\",\"end_date\":\"2026-12-21 08:00:00\",\"allow\":0,"
            + "\"category\":\"3\",\"is_return\":1,\"unit_lessons\":{\"version\":[\"PEP\"],\"content\":[\"三年级\"],"
            + "\"unit\":[{\"unit_name\":\"Unit 2\"},{\"unit_name\":\"Unit 3\"}]}}]";

    /**
     * One scored item and one with category 200, a memo and correct_status, giving two differently
     * shaped rows.
     */
    static final String FINISHED = "[{\"astring\":\"Unit 1 朗读\",\"startDate\":\"2026-12-01 09:00:00\","
            + "\"exaEnddate\":\"2026-12-02\",\"category\":\"3\",\"completed\":\"1\",\"scoreStatus\":\"1\","
            + "\"score\":\"88.5\",\"pagerId\":\"0\",\"unit_lessons\":\"Unit 1\"},"
            + "{\"astring\":\"作文\",\"memo\":\"看评语\",\"startDate\":\"2026-12-03 10:00:00\",\"exaEnddate\":\"2026-12-04\","
            + "\"category\":\"200\",\"correct_status\":0,\"completed\":\"1\"}]";

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        CoreConfigs.getInstance().init(application);
        UserConfigs.getInstance().setUserId("demo-user");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== unfinished homework");
        printRows(activity, JSON.parseArray(UNFINISHED, XSUnFinishAppWorkListEntity.StartedBean.class),
                new UnfinishedWorkHandler());
        System.out.println("== finished homework");
        printRows(activity, JSON.parseArray(FINISHED, XSFinishWorkList.DataBean.class),
                new FinishedWorkRecordHandler());

        System.out.println("== speech evaluation");
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Only the sound callback is set here, so states are not recorded; onReady is awaited
        // before recording starts.
        XSSoundEngineHelper helper = XSSoundEngineHelper.newInstance();
        Events events = new Events();
        helper.setSoundCallBack(events);
        events.await("onReady");
        helper.startRecord("Good morning", "sent.eval");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        helper.stopRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("result: " + events.result);
    }

    /**
     * The list view becomes the activity's content, so rows are built inside a running activity,
     * and passing null as convertView makes getView build each row fresh.
     */
    private static void printRows(Activity activity, List<?> items, ItemDelegate delegate) {
        ListView listView = new ListView(activity);
        listView.setAdapter(new MultiTypeAdapter(items, delegate));
        activity.setContentView(listView);
        for (int i = 0; i < items.size(); i++) {
            StringBuilder row = new StringBuilder();
            texts(listView.getAdapter().getView(i, null, listView), row);
            System.out.println("row " + i + ":" + row);
        }
    }

    private static void texts(View view, StringBuilder out) {
        // Walks visible views depth-first: a hidden group skips its whole subtree, and each
        // visible TextView's text is appended in brackets in layout order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
