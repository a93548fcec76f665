/*
 * Each of the five send methods passes only its channel name to write. That method looks up the
 * recipient by sendUserId, writes "id name" as the first field, and collapses every whitespace run
 * in the content, newlines included, to one space. An I/O failure also answers false.
 */
package com.garvorio.stubs;

import com.garvorio.flow.base.enums.apply.NoticeTypeEnum;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.service.SendNoticeService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host application's message channels (SendNoticeService: SMS, mail, WeChat,
 * DingTalk, other). Each notice is appended as one tab-separated line (recipient, title, content)
 * to the channel's outbox file <garvorio.stubs.outbox>/<channel>.txt; the recipient is resolved
 * from the directory. Answers true once written, false when the recipient is unknown.
 */
@Service
public class SendNoticeServiceStub implements SendNoticeService {

    @Resource
    private OrgDirectory directory;

    @Value("${garvorio.stubs.outbox:${user.dir}/outbox}")
    private String outbox;

    @Override
    public boolean sendNoticeToSMS(FlowNoticePo noticePojo) {
        return write(NoticeTypeEnum.SMS.getVal(), noticePojo);
    }

    @Override
    public boolean sendNoticeToEmail(FlowNoticePo noticePojo) {
        return write(NoticeTypeEnum.EMAIL.getVal(), noticePojo);
    }

    @Override
    public boolean sendNoticeToWechat(FlowNoticePo noticePojo) {
        return write(NoticeTypeEnum.WECHAT.getVal(), noticePojo);
    }

    @Override
    public boolean sendNoticeToDingtalk(FlowNoticePo noticePojo) {
        return write(NoticeTypeEnum.DINGTALK.getVal(), noticePojo);
    }

    @Override
    public boolean sendNoticeToOther(FlowNoticePo noticePojo) {
        return write(NoticeTypeEnum.OTHER.getVal(), noticePojo);
    }

    private boolean write(String channel, FlowNoticePo notice) {
        OrgDirectory.User user = directory.user(notice.getSendUserId());
        if (user == null) {
            return false;
        }
        String line = String.join("\t", user.getId() + " " + user.getName(),
                notice.getNoticeName(), String.valueOf(notice.getSendContent()).replaceAll("\\s+", " ")) + "\n";
        try {
            Path file = Paths.get(outbox, channel + ".txt");
            Files.createDirectories(file.getParent());
            Files.write(file, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
