/*
 * Reply base; status starts at the failed code, so isOK holds only when the reply sends 0.
 */
package cn.solsatix.model;

public class Status implements BaseAttr {

    public final int STATUS_CODE_OK = 0;

    public final int STATUS_CODE_FAILED = 1;

    public int status = STATUS_CODE_FAILED;

    public String msg;

    public boolean isOK() {
        return status == STATUS_CODE_OK;
    }

}
