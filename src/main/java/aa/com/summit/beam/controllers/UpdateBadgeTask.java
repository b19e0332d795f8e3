package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import aa.com.summit.beam.models.BadgeModel;
import oblafen.callhistory.BadgeCounter;

/**
 * This class is handling the update of the badge count.
 */
class UpdateBadgeTask extends DelayedTask {
    final BadgeController controller;

    UpdateBadgeTask(BadgeController controller) {

        this.controller = controller;
    }

    /**
     * This method retrieves the badge count and stores it in the `BadgeModel`, which is created if
     * there is none yet.
     */
    @Override
    public void doRun() {


        try {

            // With badges unsupported, the count and the model are left unchanged.
            if (controller.isBadgeSupported()) {

                BadgeCounter counter = new BadgeCounter(controller.context);

                // The count is stored on the controller before the model is created or updated, so
                // both hold the same value.
                controller.count = counter.getUnreadCount();

                BadgeModel model = controller.getBadge();
                // The first run creates the badge model; later runs update it in place.
                if (model == null) {

                    model = new BadgeModel(controller.context);
                    model.count = controller.count;
                    controller.createBadge(model);


                } else {

                    model.count = controller.count;
                    controller.updateBadge(model);

                }
            }
        } catch (Exception e) {


            Log.log("BadgeController: updateBadge: Error during update of the badge");

            e.printStackTrace();

        }

    }
}
