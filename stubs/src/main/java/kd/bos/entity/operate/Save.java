// Stand-in for the platform's Save: a form operation of type save.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {

    public Save(String operateKey) {
        super(operateKey);
    }
}
