/*
 * Abstract AdStyle base that leaves resolveStyle for subclasses to implement.
 */
package ad.loader

abstract class BaseAdStyle : AdStyle {
    // 需要调用方实现方法
}
