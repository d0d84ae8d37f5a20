/*
 * Wraps a host Activity and shows a privacy dialog over a transparent full-screen layout, with the
 * host forwarding its lifecycle and key callbacks here. onCreate builds the dialog on the UI
 * thread, picks a privacy flow from the launch extras and queues an initialize action for the
 * background worker thread, which is started in the constructor. Back presses and resumes post
 * messages to the handler instead of acting directly. finish runs cleanUp at most once, then
 * returns the dialog state to the caller as the result intent's action.
 */
package com.weldano.tad.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.weldano.tad.sdk.ActivityCallbacks;
import com.weldano.tad.sdk.ActivityMessage;
import com.weldano.tad.sdk.AdManager;
import com.weldano.tad.sdk.AdSessionRegistry;
import com.weldano.tad.sdk.Logger;
import com.weldano.tad.sdk.SdkAction;
import com.weldano.tad.sdk.privacy.DefaultPrivacyFlow;
import com.weldano.tad.sdk.privacy.LogoPrivacyFlow;
import com.weldano.tad.sdk.privacy.PrivacyFlow;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PrivacyDialogActivity implements PlayerSelector, ActivityCallbacks
{
	/**
	 * Host activity; window, content view, UI-thread posting and the final result all go through
	 * it.
	 */
	Activity activity;

	/* 다이얼로그 상태 */
	DialogState dialogState = DialogState.DialogNotShowed;

	/* 핸들러 */
	final Handler handler = new MessageHandler(this);

	/**
	 * Chosen once in onCreate; onPause asks it whether the dialog must be shown again after a
	 * resume.
	 */
	PrivacyFlow privacyFlow;
	Dialog dialog;
	AdManager adManager;

    /* 백그라운드 액션 큐 */
    private final BlockingQueue<SdkAction> actionQueue = new ArrayBlockingQueue<SdkAction>(1);
	/**
	 * Takes actions from actionQueue; with capacity 1, only one action can wait at a time.
	 */
	private final AdThread worker = new AdThread(this, "T Ad Asynchronizer Dialog", actionQueue);

	// 다이얼로그 리스너
	DialogInterface.OnCancelListener cancelListener = new CancelListener(this);

	/**
	 * The worker starts here, so it is already running before onCreate queues its first action.
	 */
	public PrivacyDialogActivity( Activity activity )
	{
		this.activity = activity;
		adManager = new AdManager();
		worker.start();
	}

	@Override
	public void onDestroy()
	{
		// Goes through finish so that cleanup and setting the result still happen only once when
		// finish was already called.
		finish();
	}

	/**
	 * 초기화
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Android requires window features to be requested before setContentView, which runs a few
		// lines below.
		activity.requestWindowFeature( Window.FEATURE_NO_TITLE );

		createDialog();
		createPrivacyFlow(activity.getIntent().getExtras());
		layout = new LinearLayout( activity );
		layout.setBackgroundColor( Color.TRANSPARENT );
		layout.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		activity.setContentView( layout );

		sendInitializeAction();
	}

	private void sendInitializeAction()
    {
        enqueueAction( SdkAction.InitializeSdkContextProperties );
    }

	private void createPrivacyFlow(Bundle bundle) {
		// A missing "logo-clicked" extra counts as false and selects DefaultPrivacyFlow.
		boolean logoClicked = bundle.getBoolean("logo-clicked", false);
		ConnectorCallback connectorCallback = new ConnectorCallback(this);
		if(logoClicked) {
			privacyFlow = new LogoPrivacyFlow(connectorCallback, new LogoClickListener(this));
		}else {
			privacyFlow = new DefaultPrivacyFlow(connectorCallback);
		}
	}

	private void enqueueAction( SdkAction action )
    {
    	try
    	{
			// put blocks the calling thread while the single slot still holds an action the worker
			// has not taken.
			actionQueue.put( action );
		}
    	catch (InterruptedException e)
    	{
			Logger.error("!E0188: T Ad Connector failed", e);
		}
    }

	/**
	 * 다이얼로그, 레이아웃, 작업 스레드 정리
	 */
	private void cleanUp()
	{
		// The dismiss is only posted to the UI thread, so it may run after the rest of this
		// cleanup.
		dismissDialog();

		layout.removeAllViews();
		if ( adManager != null )
			adManager.release();

		try
		{
			// Interrupting the worker and then clearing the queue drops any action still waiting
			// in the one slot.
			if ( worker.isAlive() )
				worker.interrupt();
		}
		catch ( Throwable e )
		{
			Logger.error( "*adNetworking.interrupt()", e );
		}
		try
		{
			actionQueue.clear();
		}
		catch ( Throwable e )
		{
			Logger.error( "*adNetworking.interrupt()", e );
		}
	}

	/**
	 * 다이얼로그 생성
	 */
	final void createDialog()
	{
		// Creation is posted to the UI thread and only requested while no dialog exists.
		if ( dialog == null )
			activity.runOnUiThread( new DialogCreator(this) );
	}

	/**
	 * 다이얼로그 삭제
	 */
	final void dismissDialog()
	{
		if ( dialog != null )
		{
			// A dismiss is posted only when the dialog is showing; a hidden or never-shown dialog
			// is left alone.
			if ( dialog != null && dialog.isShowing() )
				activity.runOnUiThread( new DialogDismisser(this) );
		}
	}

	@Override
	public void onStop()
	{
	}

	private LinearLayout layout;

	private boolean finished;

	// 사용자 처리.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.debug( "PrivacyDialogActivity.onKeyDown" );

		// Back 키 처리
		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed here and handled later through the handler's Close message, not
				// by finishing directly.
				handler.obtainMessage( ActivityMessage.Close.ordinal() ).sendToTarget();
				return true;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public void onUserInteraction()
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	/**
	 * Set in onPause and cleared in onResume, so each pause can lead to at most one reshow.
	 */
	private boolean showPrivacyOnResume = false;

	@Override
	public void onPause()
	{
		if (privacyFlow != null) {
			showPrivacyOnResume = privacyFlow.shouldReshow();
		}
	}

	@Override
	public void onResume()
	{
		// Unpauses the ad session before posting ShowPrivacyDialog, then clears the flag so a
		// later resume without a pause does not show it again.
		if (showPrivacyOnResume) {
			AdSessionRegistry.getInstance().setPaused(false);
			handler.obtainMessage(ActivityMessage.ShowPrivacyDialog.ordinal()).sendToTarget();
			showPrivacyOnResume = false;
		}
	}

	public synchronized void finish()
	{
		// synchronized plus this flag makes finish idempotent, so onDestroy and a Close message
		// together still run cleanUp only once.
		if (this.finished) {
			return;
		}

		this.finished = true;
		cleanUp();
		// The action string is the enum constant's name, for example "DialogNotShowed" when the
		// dialog state never changed.
		activity.setResult( Activity.RESULT_OK, new Intent().setAction(dialogState.toString()) );
		activity.finish();
	}

	// 사용자 처리.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Logger.debug( "PrivacyDialogActivity.OnKeyUp" );

		return false;
	}
}
