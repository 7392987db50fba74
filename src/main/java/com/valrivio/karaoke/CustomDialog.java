/*
 * Dialog types that, when their window loses focus, look up the StatusBarManager collapse method
 * by reflection and call it on the "statusbar" system service captured in the constructor.
 * CustomDialog and CustomProgressDialog repeat the same logic. Builder creates one CustomDialog up
 * front and each setter edits that instance directly.
 */
package com.valrivio.karaoke;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.Method;

public class CustomDialog extends AlertDialog {
	
	private Object service;
	private Class<?> statusbarManager;
	private Method collapse;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any reflection failure, such as the class or method being absent, is swallowed and the
		// status bar stays as it is. Gaining focus does nothing.
		if (!hasFocus) {
			try {
				statusbarManager = Class.forName("android.app.StatusBarManager");
				collapse = statusbarManager.getMethod("collapse");
				collapse.setAccessible(true);
				collapse.invoke(service);
			} catch (Exception e) {
			}
			return;
		}
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	protected CustomDialog(Context context) {
		super(context);
		// Held as a plain Object because its type is only reached through reflection; it is the
		// target of collapse.invoke.
		service = context.getSystemService("statusbar");
	}
	
	static class Builder {
		CustomDialog dialog;
		
		public Builder(Context context) {
		    dialog = new CustomDialog(context);
		}
		
		public Builder setMessage(CharSequence text) {
		    dialog.setMessage(text);
		    return this;
		}
		
		public Builder setTitle(CharSequence title) {
			dialog.setTitle(title);
			return this;
		}
		
		public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
			return this;
		}
		
		public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			dialog.setCancelable(cancelable);
			return this;
		}
		
		public Builder setView(View view) {
			dialog.setView(view);
			return this;
		}
		
		/**
		 * No copy is made: calling create twice returns the same dialog, and setters used after
		 * create still change it.
		 */
		public CustomDialog create() {
			return dialog;
		}
	}
	
	static class CustomProgressDialog extends ProgressDialog {
		
		private Object service;
		private Class<?> statusbarManager;
		private Method collapse;
		
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			// Same collapse steps as CustomDialog.onWindowFocusChanged, applied to the progress
			// dialog's window.
			if (!hasFocus) {
				try {
					statusbarManager = Class.forName("android.app.StatusBarManager");
					collapse = statusbarManager.getMethod("collapse");
					collapse.setAccessible(true);
					collapse.invoke(service);
				} catch (Exception e) {
				}
				return;
			}
		}
		
		@Override
		public void show() {
			super.show();
		}
		
		public CustomProgressDialog(Context context) {
			super(context);
			service = context.getSystemService("statusbar");
		}
	}
}
