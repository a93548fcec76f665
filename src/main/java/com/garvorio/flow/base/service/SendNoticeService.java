package com.garvorio.flow.base.service;

import com.garvorio.flow.base.model.po.FlowNoticePo;

//发送通知接口
public interface SendNoticeService {

    //发送短信通知
    boolean sendNoticeToSMS(FlowNoticePo noticePojo);

    //发送邮件通知
    boolean sendNoticeToEmail(FlowNoticePo noticePojo);

    //发送微信消息
    boolean sendNoticeToWechat(FlowNoticePo noticePojo);

    //发送钉钉消息
    boolean sendNoticeToDingtalk(FlowNoticePo noticePojo);

    //发送其它方式通知
    boolean sendNoticeToOther(FlowNoticePo noticePojo);

}
