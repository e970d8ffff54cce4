package privaza.android.baselib.model.livestream;

public class InfluencerInfo {
}
