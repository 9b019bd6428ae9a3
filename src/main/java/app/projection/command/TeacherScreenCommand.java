/*
 * Channel 8 command that reads the boolean screenTeacher from its JSON payload and passes it to
 * the application's screen object.
 */
package app.projection.command;

import android.content.Context;

import com.jalnetor.intelligentclass.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师同屏
 */
public class TeacherScreenCommand extends BaseCommand {
	public TeacherScreenCommand(Context cxt) {
		super(cxt);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public boolean execute() {
		try {
			// Parsing happens in execute, so bad JSON or a missing key makes execute return false
			// without changing the screen.
			JSONObject json = new JSONObject(payload);
			boolean screenTeacher = json.getBoolean("screenTeacher");
			MyApplication.screen.setTeacherScreen(screenTeacher);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
