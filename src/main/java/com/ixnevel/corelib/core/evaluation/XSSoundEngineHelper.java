/*
 * Drives one speech-evaluation engine. It sets up the engine on a background thread, starts
 * recordings or evaluations of saved audio from a JSON start config, and passes engine callbacks
 * on to an XSSoundCallBack. The token of each started evaluation is kept in mEvalSets, and onEnd
 * and onResult act only on tokens still in that set. Failures from onEnd, and the countdown
 * started by stopRecord or by a retry, all go to handleReEvalResultV1. That method either
 * re-evaluates the saved audio through performReevaluate or reports the failure, based on network
 * checks, the retry count and evalLimitNum, where -1 means no limit.
 */
package com.ixnevel.corelib.core.evaluation;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.a.c_2;
import com.a.f;
import com.example.ui.widget.dialog.DialogBuilder;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSActivityManager;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSSoundErrorUtils;
import com.ixnevel.corelib.utils.net.XSNetWorkStateReceiver;
import com.galnerex.core.config.CoreConfigs;
import com.galnerex.core.config.UserConfigs;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnEndCallback;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 语音评测的引擎 辅助类
 */
public class XSSoundEngineHelper implements BaseSingEngine.EvalReturnTokenIdCallback,
        BaseSingEngine.OnRestartListener, BaseSingEngine.ResultListener, OnEndCallback {
  private static final String TAG = "XSSoundEngineHelper";

  /**
   * Assigned on the thread started by initEngine, so it can still be null just after construction.
   */
  private SingEngine mSingEngine;

  public Context mContext;

  /**
   * Set only by onReady; startRecord and startEvalWithLocalAudio refuse to start while it is
   * false.
   */
  private boolean isInitOk; //是否初始化完成标识

  /**
   * Holds the last token delivered through onGetEvalTokenId; tokens returned by performReevaluate
   * are not stored here.
   */
  private String tokenId;

  /**
   * Audio path used for retries: in infinite mode it is always used, otherwise only when the
   * engine has no wav path.
   */
  private String lastEvalPath; //评测失败 重新评测需要记录上次音频路径

  private final int RE_EVAL_LIMIT_NUM = 1; //评测失败 可以尝试 评测次数
  /**
   * Reset to 0 at each start and raised only by finite-mode retries that find their file; compared
   * with evalLimitNum by isReEvalOverLimit.
   */
  private int reEvalNum; //当前已经进行第几次评测


  /**
   * Defaults to one retry; EVAL_LIMIT_INFINITE switches every retry path to infinite mode.
   */
  private int evalLimitNum = RE_EVAL_LIMIT_NUM;
  private ReEvalNumListener reEvalNumListener; //评测次数监听 回调
  private OnReadyListener onReadyListener; //初始化 回调
  /**
   * Result timeout whose length is fixed when it is built: 10 s if the limit was infinite at that
   * moment, else 7 s.
   */
  private CountDownTimer mCountDownTimer;//等待结果超时
  /**
   * 评测次数无限
   */
  public static final int EVAL_LIMIT_INFINITE = -1;

  //评测的接口 初始化callback
  private XSSoundCallBack mSoundCallBack;

  //评测状态监听
  private EvalTaskListener evalTaskListener;

  private Timer timer;
  /**
   * Net-retry timer pending while waiting for connectivity; networkAvailable cancels it and
   * retries at once.
   */
  private Timer mNetTimeTask;

  public void createTimer() {
    // Rebuilds the timeout so its length matches the current evalLimitNum; call it after
    // setEvalLimitNum, since the constructor built the first one with the default limit.
    mCountDownTimer = createTimeTask();
  }

  /**
   * 设置 评测 监听
   */
  public void setEvalTaskListener(EvalTaskListener evalTaskListener) {
    this.evalTaskListener = evalTaskListener;
  }

  /**
   * 设置 是否初始化完成回调
   */
  public void setOnReadyListener(OnReadyListener onReadyListener) {
    this.onReadyListener = onReadyListener;
  }

  /**
   * 设置 评测 路径 用于评测音频
   */
  public void setLastEvalPath(String lastEvalPath) {
    this.lastEvalPath = lastEvalPath;
  }

  /**
   * 设置 评测 次数 超过此次数 不再进行评测
   */
  public void setEvalLimitNum(int evalLimitNum) {
    this.evalLimitNum = evalLimitNum;
  }

  /**
   * 设置 评测接口回调 音频值 结果
   */
  public void setSoundCallBack(XSSoundCallBack soundCallBack) {
    this.mSoundCallBack = soundCallBack;
  }

  /**
   * @param reEvalNumListener 设置回调 show重评中
   * @desc: 设置回调 show重评中
   */
  public void setReEvalNumListener(ReEvalNumListener reEvalNumListener) {
    this.reEvalNumListener = reEvalNumListener;
  }


  // 重连接口回调
  @Override
  public void onStartChangeUrl() {

  }

  @Override
  public void onEndChangeUrl() {

  }


  /**
   * desc:  构造函数  初始化评测引擎
   */
  private XSSoundEngineHelper() {
    // The context comes from CoreConfigs, so CoreConfigs must be set up before newInstance.
    mContext = CoreConfigs.getInstance().getContext();
    initEngine();
    mCountDownTimer = createTimeTask();
    // Wrapped in a synchronized set because tokens are added and removed from several threads,
    // including the init thread's engine callbacks and the Timer thread of createNetTimeTask.
    mEvalSets = Collections.synchronizedSet(new HashSet<>());
  }

  /**
   * desc:    构造一个new XSSoundEngineHelper();
   */
  public static XSSoundEngineHelper newInstance() {
    return new XSSoundEngineHelper();
  }

  // 引擎初始化设置
  private void initEngine() {
    new Thread() {
      public void run() {
        try {
          // Runs off the caller's thread; any exception here is only printed, which leaves
          // isInitOk false so every later start returns false.
          mSingEngine = SingEngine.newInstance(mContext);
          mSingEngine.setServerType(c_2.CLOUD);
          mSingEngine.setOpenVad(false, null);

          mSingEngine.setServerAPI(CoreConfigs.getInstance().getServerApi());

          // 设置录音真静音(不采集录音)
          mSingEngine.setRecordMute(true);

          // Registers this helper for listener, end and token callbacks, so all engine events come
          // back through the overrides below.
          mSingEngine.setListener(XSSoundEngineHelper.this);
          //http dns 开关
          if (CoreConfigs.getInstance().isHttpDnsEnabled()) {
            mSingEngine.setEnableHttpDns(true);
          }
          mSingEngine.setHttpDnsValue(0);

          mSingEngine.setOnEndCallback(XSSoundEngineHelper.this);

          mSingEngine.setServerTimeout(60);
          mSingEngine.setEvalReturnTokenIdCallback(XSSoundEngineHelper.this);

          //配置参数表
          JSONObject json = mSingEngine.buildInitJson(CoreConfigs.getInstance().getAppKey(),
                  CoreConfigs.getInstance().getSecretKey());

          // The init config is applied before createEngine, which is expected to end in onReady.
          mSingEngine.setNewCfg(json);
          mSingEngine.createEngine();

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * @description 开始录音
   *
   * <pre>
   * case1 如果 初始化完成才会 开始录音  否则评测无效
   * case2 传递text type 进行录音
   * </pre>
   * @param text
   * @param type
   */
  public void startRecord(String text, String type) {
    startRecord(text, type, null);
  }

  public boolean startRecord(EvalEntity entity) {
    // The rate scale is passed on, but the four-argument overload does not use it in the start
    // config.
    return startRecord(entity.getText(), entity.getType(), entity.getPath(), entity.getRateScale());
  }


  public boolean startRecord(String text,
                             String type,
                             String path) {
    return startRecord(text, type, path, 1f);
  }

  /**
   * @param text 评测的文本
   * @param type 评测的类型
   * @description 开始录音
   */
  public boolean startRecord(String text,
                             String type,
                             String path,
                             float rankScale) {
    // The result shows only whether onReady has fired; failures inside the try are printed and
    // still return true.
    boolean isStart = true;
    if (!isInitOk) {
      isStart = false;
    } else if (mSingEngine != null) {
      try {
        JSONObject jsonObject = new JSONObject();
        // Null text or type throws here inside the try, so nothing starts and the exception is
        // only printed.
        jsonObject.put("coreType", type.trim());
        jsonObject.put("refText", text.trim());
        jsonObject.put("rank", 100); // 评分制 4/5/10/100
        jsonObject.put("attachAudioUrl", 1);
        jsonObject.put("symbol", 1); // 标点符号 0-不过滤，1-过滤  句子评测过滤 停顿检测是需要标点符号的
        jsonObject.put("typeThres", CoreConfigs.getInstance().getTypeThres()); //阀门值
        // userid
        String userId = UserConfigs.getInstance().getUserId();
        jsonObject.put("userid", userId);
        JSONObject data = mSingEngine.buildStartJson(userId, jsonObject);
        mSingEngine.setStartCfg(data);

        // 若无评测音频路径 这使用默认路径
        if (TextUtils.isEmpty(path)) {
          mSingEngine.setWavPath(SingEngine.getWavDefaultPath(mContext));
        } else {
          mSingEngine.setWavPath(path);
        }
        //评测异常会有评测多次 先置0
        resetReEval();
        //开始录音
        mSingEngine.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return isStart;
  }

  /**
   * @param param
   * @description 按传入的参数表开始录音
   */
  public void startRecordForConfig(JSONObject param) {
    // Unlike startRecord, this does not check isInitOk or mSingEngine and always records to the
    // default wav path. Called before init, the failure is only printed.
    try {
      // userid
      String userId = UserConfigs.getInstance().getUserId();
      param.put("userid", userId);
      // Needs the engine to exist: before initEngine finishes, mSingEngine is null and the
      // resulting exception is only printed.
      JSONObject data = mSingEngine.buildStartJson(userId, param);
      mSingEngine.setStartCfg(data);
      mSingEngine.setWavPath(SingEngine.getWavDefaultPath(mContext));
      //每次开启一次新评测重置
      resetReEval();
      mSingEngine.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @param param 参数表json
   * @param localPath 需要评测的音频地址文件
   * @description 启动实时评测一段音频(不录音)
   *
   * <pre>
   * case1     评测下载的音频文件
   * </pre>
   */
  public boolean startEvalWithLocalAudio(JSONObject param, String localPath) {
    boolean isStart = true;
    if (evalTaskListener != null) { //开始评测状态同步
      // This start state is sent even when the engine is not ready and the method returns false.
      evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_START);
    }
    if (!isInitOk) {
      isStart = false;
    } else if (mSingEngine != null) {
      try {
        // userid
        String userId = UserConfigs.getInstance().getUserId();
        param.put("userid", userId);
        JSONObject data = mSingEngine.buildStartJson(userId, param);
        mSingEngine.setStartCfg(data);
        // The count is reset before performReevaluate, which raises it in finite mode. With the
        // default limit of 1 the first attempt already leaves reEvalNum at 1, so a failure then
        // hits the limit (1 >= 1) and no retry follows.
        resetReEval();
        // Stored so performReevaluate can use it: directly in infinite mode, and in finite mode
        // only when the engine's wav path is empty.
        setLastEvalPath(localPath); //设置音频路径
        LogUtils.errorLogPrint(TAG, "startEvalWithLocalAudio: ");
        if (evalTaskListener != null) {//同步当前状态
          evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_DO_START);
        }
        // The boolean from the retry is ignored; if no token comes back, no timeout is started for
        // this evaluation.
        performReevaluate();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return isStart;
  }

  /**
   * 开始评测 重置评测次数
   */
  private void resetReEval() {
    this.reEvalNum = 0;
  }


  public void stopRecord() {
    if (mSingEngine != null) {
      // Once recording stops, the countdown runs; if no matching onResult cancels it in time,
      // onFinish sends a failure into the retry path.
      mSingEngine.stop();
      mCountDownTimer.start();
    }
  }

  /**
   * 等待返回结果 超时 回调
   */
  private CountDownTimer createTimeTask() {
    // Ticks every 1000 ms; the total is read from isInfinite only here, when the timer is built.
    return new CountDownTimer(isInfinite() ? 10000 : 7000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        LogUtils.error("onTick: " + millisUntilFinished);
      }

      @Override
      public void onFinish() {
        // Calls a(-1) and a(message) on a fresh result and passes it to handleReEvalResultV1, the
        // same path an engine failure from onEnd takes.
        f resultBody = new f();
        resultBody.a(-1);
        LogUtils.errorLogPrint(TAG, "wait data time out");
        resultBody.a("wait data time out");
        // 通知error重新评测一次
        XSSoundEngineHelper.this.handleReEvalResultV1(resultBody);
      }
    };
  }

  /**
   * 网络超时
   */
  private Timer createNetTimeTask() {
    Timer timerNet = new Timer();
    // Scheduled every 3000 ms after a 3000 ms delay, but both branches cancel the timer on the
    // first run, so the task fires once, 3 s later, on the Timer's own thread.
    timerNet.schedule(new TimerTask() {
      @Override
      public void run() {
        // Clears the field only if no newer net timer has replaced this one since.
        if (mNetTimeTask == timerNet) { // once run, it is no longer pending for networkAvailable
          mNetTimeTask = null;
        }
        if (mSoundCallBack == null) {
          timerNet.cancel();
        } else {
          boolean reachEngineHost = XSNetUtils.reachEngineHost();
          LogUtils.errorLogPrint(TAG, "评测队列,当前状态 评测失败 原因：手机未链接上网络 ，评测任务停止了， 评测次数:" + reEvalNum + "  reachEngineHost: " + reachEngineHost);
          timerNet.cancel();
          // The retry runs without checking the network again; a failure comes back through onEnd
          // or the countdown.
          performReevaluate();
        }
      }
    }, 3000, 3000);

    return timerNet;
  }


  /**
   * 评测失败处理 按网络状态与评测次数决定是否重评
   */
  private synchronized void handleReEvalResultV1(f resultBody) {
    long start = System.currentTimeMillis();
    LogUtils.errorLogPrint(TAG, "re eval start cancel  " + Thread.currentThread().getName());
    // Stops the pending timeout first, so a failure that already arrived is not reported again by
    // onFinish.
    mCountDownTimer.cancel();
    //判断下是否需要 弹出权限
    if (XSSoundErrorUtils.dealSSoundError(resultBody.a(),
            XSSoundErrorUtils.RecordPermissionErrorAction.create())) {
      if (evalTaskListener != null) {
        evalTaskListener.onEvalStateChange(resultBody.a());
      }
    } else if (XSNetUtils.isNetAvailable()) { // 判断网络请求正常
      if (isInfinite()) { //评测次数无限
        // In infinite mode, a reachable engine host leads to a retry; otherwise the failure is
        // held back and a net timer retries 3 s later.
        boolean reachEngineHost = XSNetUtils.reachEngineHost();
        if (reachEngineHost) {
          // 几次评测失败 或者网络
          if (mSoundCallBack == null) {
            mCountDownTimer.cancel();
          } else {
            LogUtils.errorLogPrint(TAG, "评测队列,当前状态 评测失败 正在重新开始评测 原因：code: " + resultBody.a() + " msg:" + resultBody.b() + "评测次数" + reEvalNum);
            LogUtils.errorLogPrint(TAG, "re eval start over 2: " + Thread.currentThread().getName() + (System.currentTimeMillis() - start));
            //多次重试失败后休眠 最多休眠14s
            if (reEvalNum > 3) {
              try {
                int sleepTime = reEvalNum > 10 ? 10 : reEvalNum;
                TimeUnit.SECONDS.sleep(sleepTime + 4);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            // Checked again because deleteEngine may have cleared the callback during the sleep.
            if (mSoundCallBack != null) {
              boolean isConditionEval = performReevaluate();
              if (!isConditionEval) {
                // The failure is reported only when no retry could start, for example when the
                // audio file is missing.
                mSoundCallBack.onEnd(resultBody);
              }
              LogUtils.errorLogPrint(TAG, "onFinish() called eval re " + isConditionEval);

            }
          }
        } else {
          if (mSoundCallBack != null) {
            //未真实连接上网络 不把结果返回给前端 执行循环吧
            mNetTimeTask = createNetTimeTask();
            LogUtils.errorLogPrint(TAG, "评测队列,当前状态 评测失败 原因：手机未链接上网络 ，评测任务停止了， 评测次数:" + reEvalNum);
          }
        }
      } else {
        //有限的评测次数
        if (!isReEvalOverLimit()) {
          // 几次评测失败 或者网络
          if (mSoundCallBack == null) {
            mCountDownTimer.cancel();
          } else {
            LogUtils.errorLogPrint(TAG, "re eval start over 2: " + Thread.currentThread().getName() + (System.currentTimeMillis() - start));
            //is重评?
            boolean isConditionEval = performReevaluate();
            if (!isConditionEval) {
              mSoundCallBack.onEnd(resultBody);
            }
            LogUtils.errorLogPrint(TAG, "onFinish() called eval re " + isConditionEval);
          }
        } else {
          // Drops all pending tokens, so late replies for earlier attempts are ignored once the
          // limit is reached.
          mEvalSets.clear();
          if (mSoundCallBack != null) {
            if (reEvalNumListener != null) {
              reEvalNumListener.reEvalComplete(String.valueOf(resultBody.a()));
            } else {
              // Without a ReEvalNumListener, a default failure dialog is shown before the result
              // goes out.
              showEvalDialog();
            }
            mSoundCallBack.onEnd(resultBody);
          }
        }
      }
    } else {
      if (evalTaskListener != null) {
        evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_ERROR_NO_NET);
      }
      if (mSoundCallBack != null) {
        // With no network, finite mode reports at once; infinite mode keeps the result and waits
        // on a net timer.
        if (!isInfinite()) {
          mSoundCallBack.onEnd(resultBody);
          if (reEvalNumListener != null) {
            reEvalNumListener.reEvalComplete(String.valueOf(resultBody.a()));
          } else {
            showNetCheck();
          }
        } else {
          // 判断网络断开状态 执行评测操作
          mNetTimeTask = createNetTimeTask();
          LogUtils.errorLogPrint(TAG, "评测队列,当前状态 评测失败 原因：手机未链接上网络 ，评测任务停止了， 评测次数:" + reEvalNum);
        }
      }
    }
  }

  /**
   * desc        增加网络监听 控制停止修评动作
   */
  public void addNetObserver() {
    // Replaces any observer registered earlier on XSNetWorkStateReceiver with one bound to this
    // helper.
    XSNetWorkStateReceiver.setNetStateObserver(new NetStateObserver() {
      @Override
      public void networkAvailable() {
        if (isInfinite()) {
          boolean rearchEngineHost = XSNetUtils.reachEngineHost();
          LogUtils.errorLogPrint(TAG, "评测队列,当前状态 网络状态监听 rearchEngineHost: " + rearchEngineHost);
          // A restored network cancels the pending net timer and retries at once, in infinite mode
          // only. With no net timer pending there is nothing to retry.
          if (mNetTimeTask != null) {
            mNetTimeTask.cancel();
            mNetTimeTask = null;
            performReevaluate();
          }
        }
      }

      @Override
      public void networkUnavailable() {
        if (isInfinite()) {
          // Starts a net timer that retries 3 s later, whether or not the network has come back by
          // then.
          mNetTimeTask = createNetTimeTask();
          LogUtils.errorLogPrint(TAG, "评测队列,当前状态 网络状态监听 : " + "网络监听 评测引擎不可用  暂停评测");
        }
      }
    });
  }

  //获取当前界面的Activity
  private void showNoNetTips() {
    Activity currentActivity = XSActivityManager.singleInstance().currentActivity();
    if (currentActivity != null && !currentActivity.isFinishing()) {
      UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
        @Override
        public void action() {
          XSDialogUtils.showNoNetDialog(currentActivity);
        }
      });
    }
  }

  /**
   * @description 显示网络检测框
   */
  private void showNetCheck() {
    Activity currentActivity = XSActivityManager.singleInstance().currentActivity();
    // The dialog is shown only over an activity that exists and is not finishing, and it is posted
    // to the main thread.
    if (currentActivity != null && !currentActivity.isFinishing()) {
      UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
        @Override
        public void action() {
          XSDialogUtils.showNetCheckDialog(currentActivity);
        }
      });
    }
  }

  /**
   * @description 显示提示框
   */
  private void showEvalDialog() {
    Activity activity = XSActivityManager.singleInstance().currentActivity();
    // Unlike showNetCheck, this does not check whether the activity is finishing.
    if (activity != null) {
      UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
        @Override
        public void action() {
          DialogBuilder.with(activity).setMessage("评测失败,请稍后重试").setButtonText(R.string.ssound_txt_common_ok)
                  .setButtonListener((di, which) -> {
                    di.dismiss();
                  }).create().show();
        }
      });
    }
  }


  /**
   * @description 取消当前录音
   *
   * <pre>
   * case1 只在录音过程中适用  否则无用
   * </pre>
   */
  public void cancelQuiet() {
    if (mSingEngine != null) {
      // Clearing the tokens makes onEnd and onResult ignore any late reply for the cancelled
      // recording.
      mSingEngine.cancelQuietV1();
      mEvalSets.clear();
    }
  }

  /**
   * desc        取消native 重评
   */
  private void cancelNative() {
    if (mSingEngine != null) {
      // Also clears every pending token, so only the token started next by performReevaluate is
      // accepted.
      mSingEngine.cancelNative();
      mEvalSets.clear();
    }
  }

  public void cancelRecord() {
    cancelQuiet();
  }

  public void deleteEngine() {
    // The callback is cleared first, so later retries stop at their mSoundCallBack checks and
    // results are no longer forwarded.
    mSoundCallBack = null;
    if (mSingEngine != null) {
      mEvalSets.clear(); //清除评测池的数据
      mSingEngine.deleteSafe();
    }
  }

  /**
   * desc        播放录音
   */
  public void playBack() {
    if (mSingEngine != null) {
      mSingEngine.playback();
    }
  }

  /**
   * desc        停止播放当前音频
   */
  public void stopPlayBack() {
    if (mSingEngine != null) {
      mSingEngine.stopPlayBack();
    }
  }

  /**
   * @description  评测语音失败 进行重新评测
   * <p>
   * >  step1: 判断音频文件是否存在
   * >  step2: 执行重评 成功拿到tokenId后等待结果
   */
  final synchronized boolean performReevaluate() {
    // Returns true only when the audio file exists and the engine returns a non-empty token.
    // Callers treat false as "report the failure now".
    if (evalTaskListener != null) { //开始重新评测状态同步
      evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_PRE_START);
    }
    if (mSingEngine != null) {
      //无限评测就用传入的音频文件路径
      boolean infiniteEvalFlag = isInfinite();
      String path;
      // Infinite mode always uses lastEvalPath. Finite mode prefers the engine's wav path and
      // falls back to lastEvalPath when that is empty.
      if (infiniteEvalFlag) {
        path = lastEvalPath;
      } else {
        path = mSingEngine.getWavPath();
      }
      if (TextUtils.isEmpty(path)) {
        path = lastEvalPath;
      }
      boolean fileFlag = FileUtil.isExisted(path);
      LogUtils.errorLogPrint(TAG, "评测队列,当前状态正在执行重新评测  音频路径: " + path + "  文件是否存在： " + fileFlag + " 评测次数" + reEvalNum);
      if (fileFlag) {
        if (!infiniteEvalFlag) {
          // Only finite mode counts attempts, so the reEvalNum checks in handleReEvalResultV1
          // depend on this increment.
          updateReEvalState();
        }
        //非无限评测 且没有自定义回调时 提示重评
        if (!infiniteEvalFlag && reEvalNumListener == null) {
          ToastUtils.showCenterToast(R.string.ssound_txt_h5_re_do);
        }
        // 取消上一次native评测
        cancelNative();

        LogUtils.errorLogPrint(TAG, "performReevaluate: ");
        if (!infiniteEvalFlag && reEvalNumListener != null) {
          //重评回调通知 评测失败次数
          reEvalNumListener.reEvalNum(reEvalNum, evalLimitNum);
        }
        // 多次重现评测
        String result = mSingEngine.startWithPCMV1(path);
        // The token is trimmed before use, since it is compared with the request_id from onResult
        // and the value passed to onEnd.
        byte[] bytes = result.getBytes(Charset.defaultCharset());
        String tokenId = new String(bytes).trim();
        LogUtils.errorLogPrint(TAG, "评测队列,当前状态 执行重新评测成功  音频路径: " + path + "  文件存在  评测次数" + reEvalNum + "  tokenId :" + tokenId);
        if (evalTaskListener != null) {//重新评测 同步当前状态
          // This waiting state is sent even when the token is empty and the method returns false.
          evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_WAIT_RESULT);
        }
        if (!TextUtils.isEmpty(tokenId)) {
          // The token must be in the set before any reply arrives, or onEnd and onResult would
          // drop that reply.
          mEvalSets.add(tokenId);
          mCountDownTimer.start();
          return  true;
        }
      } else {
        if (evalTaskListener != null) {
          evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_ERROR_NO_FILE);
        }
      }
    }
    return  false;

  }

  /**
   * @description 当前评测次数更新
   */
  private void updateReEvalState() {
    reEvalNum++;
  }

  /**
   * @description 是否已经超过评测次数限制
   */
  public boolean isReEvalOverLimit() {
    // With limit 1: reEvalNum 0 gives false and allows a retry, reEvalNum 1 gives true. This is
    // always false when the limit is -1.
    return !isInfinite() && reEvalNum >= evalLimitNum;
  }


  /**
   * @description 是否是无限评测
   */
  private boolean isInfinite() {
    // 评测的次数 -1表示无限评测
    return EVAL_LIMIT_INFINITE == evalLimitNum;
  }


  /**
   * 获取音频保存的绝对路径
   */
  public String getWavPathDir() {
    String path = null;
    if (mSingEngine != null) {
      // Uses the same path rule as performReevaluate, without the fallback to lastEvalPath, so it
      // can return null or an empty path.
      if (isInfinite()) { //评测无限 获取文件的路径
        path = lastEvalPath;
      } else {
        path = mSingEngine.getWavPath();
      }
    }
    return path;
  }

  public String getTokenId() {
    return tokenId;
  }

  @Override
  public void onBegin() {
    if (mSoundCallBack != null) {
      mSoundCallBack.onStartRecord();
    }
  }

  @Override
  public void onUpdateVolume(int volume) {
    if (mSoundCallBack != null) {
      mSoundCallBack.onUpdateVolume(volume);
    }
  }

  @Override
  public void onFrontVadTimeOut() {
  }

  @Override
  public void onBackVadTimeOut() {
  }

  @Override
  public void onRecordingBuffer(byte[] data, int len) {
    if (mSoundCallBack != null) {
      mSoundCallBack.onRecordingBuffer(data, len);
    }
  }

  @Override
  public void onRecordLengthOut() {
  }

  @Override
  public void onReady() {
    // Opens the gate that startRecord and startEvalWithLocalAudio check; it is set before the
    // listeners hear of it.
    isInitOk = true; // 初始化完成标识 开始之前要
    if (mSoundCallBack != null) {
      mSoundCallBack.onReady();
    }
    if (onReadyListener != null) {
      onReadyListener.onReady();//直到 初始化成功
    }
  }

  @Override
  public void onPlayCompeleted() {

  }

  @Override
  public void onRecordStop() {
    if (mSoundCallBack != null) {
      mSoundCallBack.onRecordStop();
    }
  }

  @Override // 已经过期
  @Deprecated
  public void onEnd(int code, String msg) {
    // This older end callback goes straight to onError, with no token check and no retry.
    LogUtils.errorLogPrint(TAG, "eval onEnd code: " + code + " msg: " + msg);
    if (mSoundCallBack != null) {
      mSoundCallBack.onError(code, msg);
    }
  }

  /**
   * Tokens of evaluations whose replies are still accepted. It is filled by onGetEvalTokenId and
   * performReevaluate, and emptied by cancels, by a success and when the limit is reached.
   */
  Set<String> mEvalSets;

  @Override
  public void onEnd(f result) {
    // Replies whose token is empty or no longer pending are logged and ignored.
    String tokenId = result.c();
    LogUtils.errorLogPrint(TAG, "eval onEnd ResultBody tokenId: " + tokenId + " msg:" + result.toString());
    if (!TextUtils.isEmpty(tokenId) && mEvalSets.contains(tokenId)) {
      mEvalSets.remove(tokenId);
      // A zero value from result.a() is consumed silently; anything else goes into the retry path,
      // but only while a callback is set.
      if (mSoundCallBack != null && result.a() != 0) {
        handleReEvalResultV1(result);
      }
    }
  }


  @Override
  public void onResult(JSONObject json) {
    // The reply is matched through its request_id against the pending tokens.
    String tokenId = json.optString("request_id");
    LogUtils.errorLogPrint(TAG, "eval onResult tokenId: " + tokenId + " msg: " + json.toString());
    if (!TextUtils.isEmpty(tokenId) && mEvalSets.contains(tokenId)) {
      // Clears every pending token, so replies from other pending attempts are ignored once this
      // first match succeeds.
      mEvalSets.clear(); //清除上次未评测 还是先只评测最后一次吧
      if (mSoundCallBack != null) {
        mCountDownTimer.cancel();
        LogUtils.error("over");
        if (evalTaskListener != null) { // 评测完成 同步当前状态 已完成
          evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_SUCCESS);
        }
        mSoundCallBack.onResult(json);
      }
    }
  }


  public boolean isEvaluation() {
    // Returns true when no evaluation token is pending.
    return mEvalSets.isEmpty();
  }

  @Override
  public void onGetEvalTokenId(String tokenId) {
    LogUtils.error(tokenId);
    if (!TextUtils.isEmpty(tokenId)) {
      this.tokenId = tokenId;
      // Registering the token here lets onEnd and onResult accept replies for an evaluation
      // started by the engine itself.
      mEvalSets.add(tokenId);
    }
  }

  /**
   * 评测回调接口
   */
  public interface XSSoundCallBack {

    /**
     * Receives the failing result when no retry is started, or when the limit is reached or the
     * network is down in finite mode.
     */
    void onEnd(f result);

    void onError(int code, String msg);

    void onReady();

    void onRecordStop();

    void onRecordingBuffer(byte[] data, int len);

    /**
     * @param result 接口返回的结果
     */
    void onResult(JSONObject result);

    void onStartRecord();

    /**
     * 返回当前音量
     */
    void onUpdateVolume(int volume);
  }

  /**
   * 评测重新想回调
   */
  public interface ReEvalNumListener {

    //回调当前重评次数 和全部回调
    void reEvalNum(int currentNum, int currentTotal);

    //重评结束的回调
    void reEvalComplete(String code);
  }


  /**
   * 初始化完成监听
   */
  public interface OnReadyListener {
    /**
     * Called after isInitOk is set, so a start made from here passes the ready check.
     */
    void onReady();
  }

  /**
   * 评测对象 状态监听
   */
  public interface EvalTaskListener {
    /**
     * 开始
     */
    int EVAL_TAPE_START = 1;
    /**
     * 开始评测
     */
    int EVAL_TAPE_DO_START = 2;
    /**
     * 准备重新评测
     */
    int EVAL_TAPE_PRE_START = 3;
    /**
     * 录音完成
     */
    int EVAL_TAPE_ACTION_START = 4;
    /**
     * 等待结果
     */
    int EVAL_TAPE_WAIT_RESULT = 5;
    /**
     * 没有网络
     */
    int EVAL_TAPE_ERROR_NO_NET = 6;
    /**
     * 手机链接网络 任无法真正上网
     */
    int EVAL_TAPE_ERROR_NO_REAL_CONNECT = 7;
    /**
     * 文件不存在
     */
    int EVAL_TAPE_ERROR_NO_FILE = 8;
    /**
     * 其他错误
     */
    int EVAL_TAPE_ERROR_OTHER = 9;

    /**
     * 评测成功
     */
    int EVAL_TAPE_SUCCESS = 10;



    /**
     * Usually receives the EVAL_TAPE_* values, but the permission branch of handleReEvalResultV1
     * passes the raw value from resultBody.a() instead.
     */
    void onEvalStateChange(int state);

  }
}
