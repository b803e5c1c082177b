/*
 * Holds a single cphoto string, starting as "".
 */
package com.norbemex.wisdom.teaching.message.info;

public class UserInfoData2 {

    private String cphoto = "";

    public String getCphoto() {
        return cphoto;
    }

    public void setCphoto(String cphoto) {
        this.cphoto = cphoto;
    }
}
