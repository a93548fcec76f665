/*
 * Checks the JSON shapes and codes produced by the Result, ResultJson and ResultApi builders.
 * Output is read back into a Map through Gson, which turns every JSON number into a Double, so
 * codes and counts are compared as 0.0, 7.0 and 1001.0.
 */
package com.garvorio.result;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.exception.AppException;
import com.garvorio.model.result.ResultBase;
import com.garvorio.model.result.ResultData;
import com.garvorio.model.result.ResultPage;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.json.JsonArray;
import com.garvorio.utils.json.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class ResultTest {

    @Test
    void pageAndDataResultsSerializeAsCodeMsgData() {
        ResultPage<List<String>> page = Result.page(List.of("a", "b"), 7);
        Map<String, Object> json = json(GsonUtils.toJson(page));
        assertThat(json.get("code")).isEqualTo(0.0);
        assertThat(json.get("msg")).isEqualTo("操作成功！");
        assertThat((Map<String, Object>) json.get("data")).containsEntry("list", List.of("a", "b")).containsEntry("count", 7.0);

        // A null payload switches the code to NOT_EXIST, and the null data field is left out of
        // the JSON.
        ResultData<String> missing = Result.data(null);
        assertThat(missing.getCode()).isEqualTo(BaseErrorCode.NOT_EXIST.code());
        assertThat(GsonUtils.toJson(missing)).doesNotContain("data");
    }

    @Test
    void formJsonReturnsFirstRowOrThrowsNotExist() {
        JsonArray rows = new JsonArray();
        JsonObject row = new JsonObject();
        row.put("id", 5);
        rows.add(row);
        assertThat(Result.formJson(rows).getData()).containsEntry("id", 5);
        // An empty array has no first row, so formJson throws an AppException with code 3002.
        assertThatThrownBy(() -> Result.formJson(new JsonArray()))
                .isInstanceOfSatisfying(AppException.class, e -> assertThat(e.getCode()).isEqualTo(3002));
    }

    @Test
    void okAndErrorPickTheirCodes() {
        assertThat(Result.ok(false, "x", "").getCode()).isEqualTo(BaseErrorCode.FAIL.code());
        ResultBase custom = Result.ok(false, "bad input");
        assertThat(custom.getCode()).isEqualTo(2);
        assertThat(custom.getMsg()).isEqualTo("bad input");
        // With a null error code a failure still gets a default message, and a success returns the
        // data that was passed in.
        assertThat(Result.ok(false, 1, (BaseErrorCode) null).getMsg()).isEqualTo("操作失败！");
        assertThat(Result.ok(true, 1, (BaseErrorCode) null).getData()).isEqualTo(1);
        assertThat(Result.success("saved").getMsg()).isEqualTo("saved");
        // The error overload with a number carries the API_VERIFY_ONCE code.
        assertThat(Result.error("again", 3).getCode()).isEqualTo(BaseErrorCode.API_VERIFY_ONCE.code());
    }

    @Test
    void jsonStringResultsForFilters() {
        // ResultJson builds the exact JSON text, with code as an integer written before msg.
        assertThat(ResultJson.error(1001, "login")).isEqualTo("{\"code\":1001,\"msg\":\"login\"}");
        assertThat(ResultJson.success("done")).isEqualTo("{\"code\":0,\"msg\":\"done\"}");
        Map<String, Object> ok = json(new ResultApi().getSuccess("payload"));
        assertThat(ok).containsEntry("success", true).containsEntry("msg", "").containsEntry("data", "payload");
        Map<String, Object> relogin = json(ResultApi.getSessionOut());
        // hasSize(4) pins the key count, so adding a field to the session-out answer breaks this
        // check.
        assertThat(relogin).containsEntry("relogin", true).containsEntry("success", false)
                .containsEntry("code", 1001.0).hasSize(4);
    }

    /**
     * Unchecked because Map.class gives a raw Map.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String text) {
        return GsonUtils.getBean(text, Map.class);
    }
}
