package privaza.android.baselib;

public class ImageLoader {
}
