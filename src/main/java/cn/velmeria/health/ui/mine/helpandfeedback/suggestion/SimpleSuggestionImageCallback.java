package cn.velmeria.health.ui.mine.helpandfeedback.suggestion;

/**
 * A picture-grid callback that does nothing; the screen overrides what it handles.
 */
public class SimpleSuggestionImageCallback implements SuggestionImageAdapter.Callback {
    @Override
    public void optionClick() {
    }
}
