/*
 * Shows the registerdetai layout and nothing more; every data and refresh hook of the base
 * activity is left empty, so the screen holds no state.
 */
package com.talrotec.tikids.bbt.login.act;

import android.content.Intent;
import android.os.Bundle;

import com.framework.activity.AbstractActivity;
import com.talrotec.tikids.unicom.R;

public class RegisterDetailActivity extends AbstractActivity
{

	@Override
	public void ensureUI(Bundle savedInstanceState)
	{
		setContentView(R.layout.registerdetai);
		
	}

	@Override
	public void fillData()
	{ 
		
	}

	@Override
	public void loadData(Intent intentParam)
	{
		
	}

	@Override
	public void refreshUI()
	{
		
	}

	@Override
	public void refreshUI(Object data)
	{
		
	}

}
