/*
 * Runs a keyword search over up to three content categories and shows each category that returned
 * results as a group in an expandable list, with a trailing "more" entry for paging. The search
 * button resets all paging state and sends one network request per category the user may see,
 * chosen by login state and user version type. Each response appends its page to that category's
 * list, moves the group to the end of the group list and calls refreshUI, which redraws and
 * expands the tracked group. Tapping a result opens the detail screen for its category.
 */
package com.talrotec.tikids.bbt.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.network.NetTask;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.search.adapter.SearchExpandableListAdapter;
import com.talrotec.tikids.bbt.search.bean.SearchBean;
import com.talrotec.tikids.bbt.search.protocal.SearchProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索结果展开列表界面
 *
 */
public class SearchExpandableListActivity extends AppAbstractActivity 
{

	private LinearLayout  search_result_list_layout;
	private ExpandableListView expandable_listview;
	private Button searchi_btn;
	private EditText search_name_edit;
	String name;
	private SearchExpandableListAdapter searchExpandableListAdapter;
	
	/**
	 * Group keys in display order; each key is a table name ("tbinformation", "tbwisdom" or
	 * "tbquestion") and is also the key into mapList.
	 */
	private List grouList = new ArrayList();	//组
	/**
	 * Maps each group key to the same list object held in the matching field below, so appends to
	 * those lists reach the adapter without re-putting.
	 */
	private Map<String,List> mapList = new HashMap<String,List>();	//信息map
	private List informationList = new ArrayList();//资讯
	private List softwareList = new ArrayList();//育儿软件
	private List expertList = new ArrayList();//专家
	
	/**
	 * Count of real results loaded per category; used both as the offset for the next page and as
	 * the index of the trailing "more" entry.
	 */
	private int currentNo_info = 0;
	private int currentNo_software = 0;
	private int currentNo_expert = 0;
	/**
	 * Page size sent with every request.
	 */
	private int pageNo = 10;
	/**
	 * Group that refreshUI expands on its next call.
	 */
	private int groupPosition_my = 0;
	/**
	 * Number of category requests sent by the current search, compared against refreshNum before
	 * the "no data" toast.
	 */
	private int typeNum;
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void ensureUI(Bundle savedInstanceState) 
	{
		setContentView(R.layout.search_expandable_list);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.search_title));
		search_result_list_layout = (LinearLayout) findViewById(R.id.search_result_list_layout);
		expandable_listview = (ExpandableListView) LayoutInflater.from(this).inflate(R.layout.search_result_listview, null);

		search_result_list_layout.addView(expandable_listview);
		
		searchi_btn = (Button) findViewById(R.id.searchi_btn);
		search_name_edit = (EditText) findViewById(R.id.search_name_edit);
		
		searchExpandableListAdapter = new SearchExpandableListAdapter(grouList,mapList,this);
		expandable_listview.setAdapter(searchExpandableListAdapter);
		expandable_listview.setDivider(getResources().getDrawable(R.drawable.xuxian));
		expandable_listview.setChildDivider(getResources().getDrawable(R.drawable.xuxian));
		//搜索按钮监听
		searchi_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				name = search_name_edit.getText().toString().trim();
				// The emptiness check runs after punctuation has been turned into spaces, so the
				// keyword sent may contain inner spaces.
				name = convertLimitChar(name);
				
				if(!name.equals(""))
				{
					// Counters and lists are reset so results for an earlier keyword do not mix
					// with the new ones; mapList keeps its entries, but they point at the lists
					// cleared here.
					refreshNum = 0;
					groupPosition_my = 0;
					currentNo_info = 0;
					currentNo_software = 0;
					currentNo_expert = 0;
					grouList.clear();
					informationList.clear();
					softwareList.clear();
					expertList.clear();
					//登录查询所有
					if(CacheManagerApp.LOGIN == 1)
					{	
						if(CacheManagerApp.USER_VERSION_TYPE.equals("1"))
						{
							searchByName(currentNo_info, pageNo, name, "tbinformation",false);
							searchByName(currentNo_software, pageNo, name, "tbwisdom",false);
							searchByName(currentNo_expert, pageNo, name, "tbquestion",false);
							typeNum = 3;
						}else
						{
							searchByName(currentNo_info, pageNo, name, "tbinformation",false);
							searchByName(currentNo_software, pageNo, name, "tbwisdom",false);
							typeNum = 2;
						}
					}else
					{
						searchByName(currentNo_info, pageNo, name, "tbinformation",false);
						typeNum = 1;
					}
					
				}
			}
		});
		//各个子项目监听
		expandable_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) 
			{
				// The last child of every group is the "more" string, so its index is size-1.
				int size = mapList.get(grouList.get(groupPosition)).size()-1;
				//最后一项为“更多”，加载下一页
				if(size == childPosition)
				{
					if(grouList.get(groupPosition).equals("tbinformation"))
					{
						searchByName(currentNo_info, pageNo, name, "tbinformation",true);
					}else if(grouList.get(groupPosition).equals("tbwisdom"))
					{
						searchByName(currentNo_software, pageNo, name, "tbwisdom",true);
					}else if(grouList.get(groupPosition).equals("tbquestion"))
					{
						searchByName(currentNo_expert, pageNo, name, "tbquestion",true);
					}
					// Records the tapped group for refreshUI; when the page arrives the response
					// handler replaces it with the group's new position, since paging moves the
					// group to the end.
					groupPosition_my = groupPosition;
				}else
				{
					// Any other child is a SearchBean; its category1 chooses the detail activity
					// and its id travels as the "id" extra, and an unknown category opens nothing.
					SearchBean searchBean = (SearchBean) mapList.get(grouList.get(groupPosition)).get(childPosition);
					Intent intent = null;
					
					if(searchBean.category1.equals("tbinformation"))
					{
						intent = new Intent(SearchExpandableListActivity.this,SearchInformationDetailActivity.class);
					}else if(searchBean.category1.equals("tbquestion"))
					{
						intent = new Intent(SearchExpandableListActivity.this,SearchQuestionDetailActivity.class);
					}else if(searchBean.category1.equals("tbwisdom"))
					{
						intent = new Intent(SearchExpandableListActivity.this,SearchSoftwareDetailActivity.class);
					}
					
					if(intent!= null)
					{
						intent.putExtra("id", searchBean.id);
						startActivity(intent);
					}
				}
				return false;
			}
		});
		
		expandable_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
			}
		});
		//在某一时刻只能有一列展开
		expandable_listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) 
			{
				// Collapses every group other than the one just expanded, keeping at most one
				// open.
				for(int i=0;i<grouList.size();i++)
				{
					if(groupPosition != i)
					{
						if(expandable_listview.isGroupExpanded(groupPosition))
						{
							expandable_listview.collapseGroup(i);
						}
					}
					
				}
			}
		});
		
		
	}

	/**
	 * Replaces each character from the listed ASCII and full-width punctuation with a space, for
	 * example "milk?" becomes "milk "; strings with none of them come back unchanged.
	 */
	private String convertLimitChar(String string) 
	{
        String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";    //要过来的特殊字符
        Pattern   p   =   Pattern.compile(regEx);       
        Matcher   m   =   p.matcher(string);     
        if(m.find())
        {
        	string = m.replaceAll(" ");     //这里把特殊字符替换为空格
        }
        return string;   
    }
	
	@Override
	public void fillData() 
	{

	}
	/**
	 * Counts refreshUI calls since the last search; reset by the search button.
	 */
	int refreshNum = 0;
	@Override
	public void refreshUI() 
	{
		refreshNum++; 
		searchExpandableListAdapter.notifyDataSetChanged();
		// With groups present the tracked group is expanded; with none, the toast waits until
		// refreshNum reaches typeNum, so it shows once after the last category answers instead of
		// after each empty one.
		if(grouList.size() > 0)
		{
			expandable_listview.expandGroup(groupPosition_my);
		}else
		{
			if(refreshNum == typeNum)
			{
				Toast.makeText(this, getString(R.string.data_not_want), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void refreshUI(Object data) 
	{

	}

	@Override
	public void loadData(Intent intent) 
	{
	}
	/**
	 * 访问网络，根据关键字查找
	 * @param fdTitle 搜索的关键字
	 * @param tables tbinformation 资讯,tbwisdom 育儿软件 tbquestion专家问答
	 */
	private void searchByName(int currentNo,int pageNo,String fdTitle, final String tables,final boolean isMore) 
	{
		SearchProtocal searchProtocal = new SearchProtocal();
		HashMap map = new HashMap();
		map.put("currentNo", currentNo);
		map.put("pageNo", pageNo);
		map.put("name", fdTitle);
		map.put("tables", tables);
		NetTask netTask = new NetTask(searchProtocal, map) 
		{
			@Override
			protected void onResponse(NetTask task, Object data) 
			{
				if(data instanceof HashMap)
				{
					HashMap map = (HashMap) data;
					List list = (List) map.get("list");
					String rtnCode = (String) map.get("rtnCode");
					String category1 = (String) map.get("category1");
					// rtnCode "1" with a non-empty list appends a page; "1" with an empty list
					// only refreshes, plus a "no more" toast for paging requests; "0" refreshes
					// and shows a failure toast; any other code does nothing.
					if(rtnCode.equals("1"))
					{
						if(list != null && list.size() > 0)
						{
							if(category1.equals("tbinformation"))
							{
								// On later pages the old "more" entry sits at index currentNo_info
								// and is removed first. Example: a first page of 10 gives 10 beans
								// plus "more" and offset 10; a second page of 4 removes index 10,
								// adds 4 beans and a new "more", giving 15 entries and offset 14.
								if(informationList != null && informationList.size() > 0)
								{
									informationList.remove(currentNo_info);
								}
								informationList.addAll(list);
								informationList.add(getString(R.string.gengduo));
								currentNo_info += list.size();
								// Remove then add moves the group to the end of grouList, so
								// groups are ordered by their latest response.
								grouList.remove("tbinformation");
								grouList.add("tbinformation");
								mapList.put("tbinformation", informationList);
							}else if(category1.equals("tbwisdom"))
							{
								// Same paging steps as the information branch, using the software
								// offset.
								if(softwareList != null && softwareList.size() > 0)
								{
									softwareList.remove(currentNo_software);
								}
								softwareList.addAll(list);
								softwareList.add(getString(R.string.gengduo));
								currentNo_software += list.size();
								grouList.remove("tbwisdom");
								grouList.add("tbwisdom");
								mapList.put("tbwisdom", softwareList);
							}else if(category1.equals("tbquestion"))
							{
								// Same paging steps again, using the expert offset.
								if(expertList != null && expertList.size() > 0)
								{
									expertList.remove(currentNo_expert);
								}
								expertList.addAll(list);
								expertList.add(getString(R.string.gengduo));								
								currentNo_expert += list.size();
								grouList.remove("tbquestion");
								grouList.add("tbquestion");
								mapList.put("tbquestion", expertList);
							}
							// the paged group has moved to the end; it stays the open one
							if(isMore)
							{
								groupPosition_my = grouList.indexOf(category1);
							}
							refreshUI();
						}else
						{
							refreshUI();
							if(isMore)
							{
								Toast.makeText(SearchExpandableListActivity.this, getString(R.string.meiyougengduo), Toast.LENGTH_SHORT).show();
							}
						}
					}else if(rtnCode.equals("0"))
					{
						refreshUI();
						Toast.makeText(SearchExpandableListActivity.this, getString(R.string.data_back_fail), Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		};
		super.sendTask(netTask, true);
	}
}
