package app.main;

/**
 * Runnable that sends fixed, translated status texts about joining two or three videos to a
 * DownloadCallback. Kinds 0 and 3 report that analysis has started, and kind 2 reports that the
 * order was corrected, all through onFileSaved. Kind 1 reports two videos that do not follow on
 * from each other. Kind 4 reports three videos in reverse order. Kind 5 and every other kind
 * report a break between the first and second, or the second and third, videos as an Exception.
 */
public final class VideoMessageTask implements java.lang.Runnable {
    public final DownloadCallback callback;
    public final int kind;

    public VideoMessageTask(DownloadCallback downloadCallback, int i) {
        this.kind = i;
        this.callback = downloadCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The onFileSaved kinds call the callback with no null check. The exception kinds skip a
        // null callback and do nothing.
        switch (this.kind) {
            case 0:
                this.callback.onFileSaved(Strings.translate("Analyse des deux vidéos en cours..."));
                break;
            case 1:
                if (this.callback != null) {
                    this.callback.onException(new Exception(Strings.translate("Ces deux vidéos ne se suivent pas : la fin de la 1ʳᵉ et le début de la 2ᵉ ne correspondent ni par l'image ni par la lumière. Choisissez deux parties d'une même vidéo.")));
                    break;
                }
                break;
            case 2:
                this.callback.onFileSaved(Strings.translate("Ordre corrigé : la vidéo 2 précède la 1"));
                break;
            case 3:
                this.callback.onFileSaved(Strings.translate("Analyse des trois vidéos en cours..."));
                break;
            case 4:
                if (this.callback != null) {
                    this.callback.onException(new Exception(Strings.translate("L'ordre des vidéos semble inversé. Choisissez-les dans l'ordre : 1, puis 2, puis 3.")));
                    break;
                }
                break;
            case 5:
                if (this.callback != null) {
                    this.callback.onException(new Exception(Strings.translate("La 1ʳᵉ et la 2ᵉ vidéo ne se suivent pas (ni par l'image ni par la lumière). Vérifiez l'ordre ou les parties choisies.")));
                    break;
                }
                break;
            default:
                if (this.callback != null) {
                    this.callback.onException(new Exception(Strings.translate("La 2ᵉ et la 3ᵉ vidéo ne se suivent pas (ni par l'image ni par la lumière). Vérifiez l'ordre ou les parties choisies.")));
                }
                break;
        }
    }
}
