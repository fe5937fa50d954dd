package translate.util;

import java.util.List;

/**
 * 获取字符串列表的抽象类
 */
public abstract class StringListSupplier {

    /**
     * 获取字符串列表的抽象方法
     *
     * @return 字符串列表
     */
    public abstract List<String> getStrings();

}
