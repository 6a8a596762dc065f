/*
 * Builds the forum header request and reads its reply. packData copies five time strings from the
 * caller's map into the request. parseData pops seven string values from the response and returns
 * them in a HashMap under the same keys. The fields only keep the last values sent, and parsing
 * does not read them.
 */
package com.talrotec.tikids.bbt.schoolbbs.protocal;

import com.talrotec.tikids.bbt.AppProtocal;

import java.util.HashMap;

/**
 * 获取BBS 头部的内容
 */
public class BbsHeadPro extends AppProtocal
{
    String lastSchoolTopicTime = "";

    String lastClassTopicTime = "";

    String lastPresidentLetterTime = "";

    String lastTeacherLetterTime = "";

    String lastLetterGroupTime = "";

    @Override
    public int getPID()
    {
        // Fixed protocol id; each protocol class in this package returns a different one.
        return 0x7016;
    }

    @Override
    public String packData(Object userData)
    {
        // A non-HashMap argument sends the pack without any of these times. Map values must be
        // String or null, or the cast throws ClassCastException.
        if (userData instanceof HashMap)
        {
            HashMap map = (HashMap) userData;
            lastSchoolTopicTime = (String) map.get("lastSchoolTopicTime");
            pack.pushStr("lastSchoolTopicTime", lastSchoolTopicTime);
            lastClassTopicTime = (String) map.get("lastClassTopicTime");
            pack.pushStr("lastClassTopicTime", lastClassTopicTime);
            lastPresidentLetterTime = (String) map.get("lastPresidentLetterTime");
            pack.pushStr("lastPresidentLetterTime", lastPresidentLetterTime);
            lastTeacherLetterTime = (String) map.get("lastTeacherLetterTime");
            pack.pushStr("lastTeacherLetterTime", lastTeacherLetterTime);
            lastLetterGroupTime = (String) map.get("lastLetterGroupTime");
            pack.pushStr("lastLetterGroupTime", lastLetterGroupTime);
        }
        return pack.getData();
    }

    @Override
    public Object parseData()
    {
        HashMap<String, Object> checkMap = new HashMap<String, Object>();

        // Counts arrive as strings and are returned unconverted, so callers must parse them. Only
        // the school and class topic entries carry a content value.
        String schoolTopicCount = parse.popString("schoolTopicCount");

        String schoolTopicContent = parse.popString("schoolTopicContent");

        String classTopicCount = parse.popString("classTopicCount");

        String classTopicContent = parse.popString("classTopicContent");

        String presidentLetterCount = parse.popString("presidentLetterCount");

        String teacherLetterCount = parse.popString("teacherLetterCount");

        String letterGroupCount = parse.popString("letterGroupCount");

        checkMap.put("schoolTopicCount", schoolTopicCount);
        checkMap.put("schoolTopicContent", schoolTopicContent);
        checkMap.put("classTopicCount", classTopicCount);
        checkMap.put("classTopicContent", classTopicContent);
        checkMap.put("presidentLetterCount", presidentLetterCount);
        checkMap.put("teacherLetterCount", teacherLetterCount);
        checkMap.put("letterGroupCount", letterGroupCount);
        return checkMap;
    }

}
