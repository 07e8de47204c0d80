/*
 * Returns two UserCert entries, each pairing a phone-number user string with the same token, built
 * fresh on every call so callers may change them.
 */
package com.fentarex.niu.test.data;

import com.fentarex.niu.entity.UserCert;

import java.util.ArrayList;
import java.util.List;

public class UserTestData {
	
	public static List<UserCert> getPhoneCerts() {
		List<UserCert> list = new ArrayList<UserCert>();
		UserCert item = new UserCert();
		item.setUser("13800000001");
		item.setToken("123456");
		list.add(item);
		
		item = new UserCert();
		item.setUser("13800000002");
		item.setToken("123456");
		list.add(item);
		return list;
	}
	
}
