package net.aldadex.assira.collection.map;

/**
 * 二维结构映射
 */
public interface CrossMap<KX, KY, V> {

    /**
     * 是否包含此项
     *
     * @param xKey 主键X
     * @param yKey 主键Y
     * @return 是否包含此项
     */
    boolean contains(KX xKey, KY yKey);

    /**
     * 新增数据项
     *
     * @param xKey  主键X
     * @param yKey  主键Y
     * @param value 数据项
     * @return 数据项替换前的值
     */
    V put(KX xKey, KY yKey, V value);

    /**
     * 获得数据项
     *
     * @param xKey 主键X
     * @param yKey 主键Y
     * @return 数据项
     */
    V get(KX xKey, KY yKey);

    /**
     * 删除数据项
     *
     * @param xKey 主键X
     * @param yKey 主键Y
     * @return 被删除的数技项
     */
    V remove(KX xKey, KY yKey);

    /**
     * 获取项目总数量
     *
     * @return 项目总数量
     */
    int size();

    /**
     * 是否为空结构
     *
     * @return 是否为空结构
     */
    boolean isEmpty();

    /**
     * 清空项目
     */
    void clear();

    /**
     * 获取内部压缩数据X|<Y>
     *
     * @return 内部压缩数据X|<Y>
     */
    MultiMap<KX, KY> reduceZ();

    /**
     * 获取内部压缩数据X|<V>
     *
     * @return 内部压缩数据X|<V>
     */
    MultiMap<KX, V> reduceY();
}
