/*
 * Upload task for one moment post. packData writes its fields into a PPack and joins the remote
 * names of the attached UploadRecordBean files into comma-separated image and video strings.
 * saveToDB gives the task a UUID if it has none, then saves each file record under that id before
 * saving the task itself. uploadFiles and uploadRealFiles are separate lists with separate
 * getters.
 */
package com.talrotec.tikids.bbt.myBaby.camera.bean;

import com.framework.protocal.PPack;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;

import ftp.IUploadRecordBean;
import ftp.bean.UploadRecordBean;
import ftp.upload.AbstractUploadTaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MomentsBean extends AbstractUploadTaskBean {

    public String	videoId;

    public String	serverId;

    public String	classId;

    public String	name;

    public String	content;

    public String	duration;

    public int		fileType;
    public int		count;
    public int		size;

    public String	shootTime;

    public String	shootPlace;

    public String	studentIds;
    public String	studentsName;
    public String	moments_upload_studentNames;
    public String	upload_history_studentNames;

    /**
     * Set only through setUploadFiles and returned by getUploadRecordBeans. It stays null until
     * set, and packData replaces null with an empty list.
     */
    private List	uploadFiles;

    /**
     * Returned by getRealUploadRecordBeans. It starts empty and is a separate list from
     * uploadFiles.
     */
    public List uploadRealFiles =new ArrayList();

    public int		isSelected;

    public int		studentCount;

    // 类型
    public int		type;
    
    public int checkedFlag; // 审核标识

    /**
     * 发送人
     */
    public String sendUserId;
    
    /**
     * 班级名称
     */
    public String className;
    
    /**
     * 语音
     */
    public String voiceFilePath;

    public static final int CHECKEDFLAG_UNAUDITED = 0;  //待审核
    
    public static final int CHECKEDFLAG_PUBLISH = 1;  //已发布 
    
    public static final int CHECKEDFLAG_SHIELD = 2;  //已屏蔽
    
    public static final int CHECKEDFLAG_PUBLISH_0 = 3;  
    
    /**
     * 获取上传的文件数
     */
    @Override
    public int getUploadFileSize() {
        // A null file list counts as 0.
        return getUploadRecordBeans() == null ? 0 : getUploadRecordBeans().size();
    }

    public void setUploadFiles(List uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    @Override
    public void packData(PPack pack) {

        pack.pushStr("uuid", _id);

        pack.pushStr("classId", classId);

        pack.pushInt("type", type);
        pack.pushInt("count", count);
        pack.pushInt("size", size);
        
        pack.pushStr("name", name);       

        pack.pushStr("content", content);

        pack.pushStr("studentIds", studentIds);

        pack.pushStr("shootTime", shootTime);

        pack.pushStr("shootPlace", shootPlace);

        // Replacing null lets the loop run zero times, so imageName and videoName are sent as
        // empty strings.
        if(uploadFiles == null) {
            uploadFiles = new ArrayList();
        }

        StringBuffer imgFile = new StringBuffer();

        StringBuffer videoFile = new StringBuffer();
        // This local shadows the size field, which was already pushed above.
        int size = uploadFiles.size();
        for(int i = 0; i < size; i++) {
            UploadRecordBean f = (UploadRecordBean)uploadFiles.get(i);
            // Each record gets a back-reference to this task.
            f.parentBean = this;

            // A type 6 record is listed only when its isThumbnail is 1. Every type 4 record is
            // listed, and records of any other type are skipped. For example, remote names a and b
            // give "a,b,".
            if(f.qType == 6&&f.isThumbnail==1) {
                imgFile.append(f.qRemoteName);
                imgFile.append(",");
            } else if(f.qType == 4) {
                videoFile.append(f.qRemoteName);
                videoFile.append(",");
            }
        }
        // Drop the trailing comma, so "a,b," becomes "a,b". An empty buffer stays empty.
        imgFile.setLength(imgFile.length() > 0 ? imgFile.length() - 1 : 0);
        videoFile.setLength(videoFile.length() > 0 ? videoFile.length() - 1 : 0);
        
        pack.pushStr("imageName", imgFile.toString());

        pack.pushStr("videoName", videoFile.toString());
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<IUploadRecordBean> getUploadRecordBeans() {
        return uploadFiles;
    }
    /**
     * 获得实际发送的文件
     * */
    @SuppressWarnings("unchecked")
    public List<IUploadRecordBean> getRealUploadRecordBeans() {
        return uploadRealFiles;
    }

    @Override
    public boolean saveToDB() {
        // The id is generated only when blank, so repeated saves keep the same key, and file
        // records are saved under it.
        if(StringUtils.isBlank(_id)) {
            _id = UUID.randomUUID().toString();
        }
        int size = uploadFiles == null ? 0 : uploadFiles.size();
        for(int i = 0; i < size; i++) {
            UploadRecordBean f = (UploadRecordBean)uploadFiles.get(i);
            // Each file's send result is reset to 0 before its record is saved.
            f.sendResultState = 0;
            f.saveToDB(_id);
        }
        return super.saveToDB(CacheManager.getInstance().getWritableDatabase());
    }
}
