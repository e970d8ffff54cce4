package privaza.android.baselib;

public class ImageTransformation {
}
