package com.talrotec.tikids.bbt.login;

import static org.junit.Assert.*;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import org.junit.Test;

public class LoginTest extends AppCase {
	@Test
	public void loginChainEndsOnNavigationWithUserStored() throws Exception {
		assertNotNull(login());
		assertEquals(s.schoolUrl(), CacheManagerApp.SHOOLE_URL);
		assertNotNull(CacheManagerApp.UUID);
	}
}
