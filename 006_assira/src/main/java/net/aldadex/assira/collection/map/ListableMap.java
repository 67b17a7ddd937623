package net.aldadex.assira.collection.map;

import java.util.List;
import java.util.Map;

/**
 * 可列表化的Map
 */
public interface ListableMap<K, V> extends Map<K, V>, Iterable<V> {

    /**
     * 当前值转列表对象
     *
     * @return 适配器List对象
     */
    List<V> asListAdapter();

    /**
     * 获取键列表
     *
     * @return 键列表
     */
    List<K> keysList();

    /**
     * 获取Entry对象列表
     *
     * @return Entry对象列表
     */
    List<Map.Entry<K, V>> entryList();

    /**
     * 换成索引模式访问
     *
     * @param index 索引
     * @return 值对象
     */
    V at(int index);

}
