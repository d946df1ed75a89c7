// Stand-in for the host platform's upload listener: no upload reaches these forms, so it has no events here.
package kd.bos.form.control.events;

public interface UploadListener {
}
