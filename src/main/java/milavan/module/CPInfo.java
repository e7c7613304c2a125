/*
 * A plain fastjson bean; the server list and the bundled asset both go through this mapping, so
 * both must use these snake_case keys.
 */
package milavan.module;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A logistics company, from the getcplist reply or the bundled cp_info.json.
 */
public class CPInfo {
    /**
     * Values are kept as given; nothing here checks that codes are non-empty or unique.
     */
    @JSONField(name = "provider_code")
    private String providerCode;
    @JSONField(name = "cp_name")
    private String cpName;
    @JSONField(name = "cp_code")
    private String cpCode;

    public String getProviderCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }
}
