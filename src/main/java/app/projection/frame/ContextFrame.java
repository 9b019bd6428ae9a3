/*
 * Inbound frame that keeps an Android Context for commands and must decode its body.
 */
package app.projection.frame;

import android.content.Context;

/**
 * 包含上下文环境的帧信息
 */
public abstract class ContextFrame extends Frame {

	public Context context;

	public ContextFrame(Context cxt) {
		super();
		this.context = cxt;
	}

	/**
	 * 解析负载
	 */
	public abstract boolean decode();
}
