/*
 * Persists the user's login, type, token, code and an offline document index as one Sugar ORM
 * table row. The operator object is marked @Ignore, so it lives only in memory. setFromOperator
 * copies the operator's type, login and code into the stored columns.
 */
package cz.pelvoro.pillow.models.users;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

import cz.pelvoro.pillow.models.login.GwtXmlOperator;

@Table
public class User extends SugarRecord {
    String login;
    String type;
    String token;

    /**
     * Excluded from the table, so a record reloaded from the database has this field null while
     * the copied columns keep their values.
     */
    @Ignore
    GwtXmlOperator operator;

    String code;

    String offlineDocIndex;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLogin() {
        return login;
    }

    public String getToken() {
        return token;
    }

    /**
     * Overwrites type, login and code from the operator. The change reaches the database only when
     * the record is saved.
     */
    public void setFromOperator(GwtXmlOperator o) {
        this.operator = o;
        type = o.getType();
        login = o.getLogin();
        code = o.getCode();
    }

    public GwtXmlOperator getOperator() {
        return operator;
    }

    public void setOfflineDocIndex(String offlineDocIndex) {
        this.offlineDocIndex = offlineDocIndex;
    }

    public String getOfflineDocIndex() {
        return offlineDocIndex;
    }

    public String getCode() {
        return code;
    }
}
