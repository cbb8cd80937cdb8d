/*
 * Checks the permission table that MsgSQLControler keeps in SQLite. A row stored by
 * insertPermisson makes Selecremission true for that resource and operation only, and deleteTabel
 * empties the table.
 */
package cn.com.rentera.lsdqt.sqllite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgSQLControlerTest {

	/** MainActivity fills the permission table at login; SmsActivity and PartyGridTestMenu ask it. */
	@Test
	public void permissionStoreAnswersWhatLoginStored() {
		MsgSQLControler sql = new MsgSQLControler(RuntimeEnvironment.getApplication());
		// The table is cleared first, so rows left by earlier runs cannot make the checks pass.
		sql.deleteTabel(NewMsgSQL.DICTIONARY_TABLE1_NAME);
		sql.insertPermisson("短信平台", "sms_platform", "add");
		assertTrue(sql.Selecremission("sms_platform", "add"));
		assertFalse(sql.Selecremission("event_list", "add"));
		sql.deleteTabel(NewMsgSQL.DICTIONARY_TABLE1_NAME);
		assertFalse(sql.Selecremission("sms_platform", "add"));
	}
}
