// Stand-in for the host platform's message of an operation (an error or a validation failure).
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
